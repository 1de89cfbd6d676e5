package n.j.e.w.a

import app.core.data.preference.repository.UserPreferenceDataRepository

/**
 * The agreement types the signed-in user has still to accept, as the last profile fetch gave them.
 */
class AgreementTypesProvider(private val userPreferenceDataRepository: UserPreferenceDataRepository) {

    fun getAgreementTypes(): List<String>? = userPreferenceDataRepository.user?.pendingAgreements
}
