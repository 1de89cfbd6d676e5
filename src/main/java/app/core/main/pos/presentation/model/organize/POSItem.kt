package app.core.main.pos.presentation.model.organize

import shared.common.app.pos.data.entity.PosItemEntity

/**
 * A row of the catalogue list.
 */
class POSItem(val data: PosItemEntity)
