/*
 * Submits a registration order without setting a layout of its own. onCreate decodes the JSON
 * parameter list carried in the incoming BSARegisterAmountParams and wraps it with the category,
 * type and product codes and the amount into a BsaRegisterBody. It then observes the view model's
 * register result. Loading states toggle a loading dialog, success replaces this screen with the
 * payment chooser for the returned data, and failure shows a toast and closes the screen.
 */
package com.ixrozo.android.product.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import app.core.main.product.BSARegisterViewModel
import com.google.gson.GsonBuilder
import com.ixrozo.android.arch.data.Resource
import com.ixrozo.android.arch.error.ErrorHandler
import com.ixrozo.android.base.presentation.LoadingDialog
import com.ixrozo.android.order.payment.presentation.activity.OrderPaymentChooserActivity
import com.ixrozo.common.error.http.ValidationError
import org.koin.androidx.viewmodel.ext.android.viewModel
import shared.core.app.product.model.BSARegisterAmountParams
import shared.data.entity.order.model.request.BsaRegisterBody
import shared.data.entity.order.model.request.RegisterParamBody

class BSARegisterOrderActivity : AppCompatActivity() {

    private val bundle by lazy { intent.getParcelableExtra<BSARegisterAmountParams>("BUNDLE")!! }
    private val viewModel: BSARegisterViewModel by viewModel()
    private val loadingDialog by lazy { LoadingDialog(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs on every onCreate, so each new creation of this activity sends another registration
        // request.
        submitRegistration(bundle.paramsJson)
    }

    private fun submitRegistration(s: String) {
        // paramsJson must be a JSON array of RegisterParamBody objects; an array of two objects
        // becomes a two-element list in the body.
        GsonBuilder().create()
            .fromJson(
            s,
            Array<RegisterParamBody>::class.java
        ).toList().also {
            BsaRegisterBody(
                bundle.categoryCode,
                bundle.typeCode,
                bundle.productCode,
                bundle.amount,
                it
            ).also {
                // With this activity as lifecycle owner, results stop arriving once it is
                // destroyed, which follows both success and failure.
                viewModel.register(it).observe(this, Observer { entity ->
                    when(entity) {
                        is Resource.Loading -> {
                            loadingDialog.showLoading(entity.isLoading)
                        }
                        is Resource.Success -> {
                            // Finishing before starting the chooser removes this step from the
                            // back stack, so going back from payment skips it.
                            finish()
                            startActivity(OrderPaymentChooserActivity.createIntent(this, entity.data))
                        }
                        is Resource.Failure -> {
                            ErrorHandler.handleError(this, entity.error, {
                                if(it is ValidationError) {
                                    // Validation field errors are joined with the default ", "
                                    // separator into a single short toast.
                                    Toast.makeText(this, it.fields.joinToString(transform = { it.toString()}), Toast.LENGTH_SHORT).show()
                                } else {
                                    Toast.makeText(this, "Terjadi kesalahan di sisi server atau internet anda, silahkan coba lagi.", Toast.LENGTH_SHORT).show()
                                }
                            })
                            // Called right after handing the error over, so the toast remains
                            // visible after this screen closes.
                            finish()
                        }
                    }
                })
            }
        }
    }

    companion object {
        fun createIntent(context: Context, bundle: BSARegisterAmountParams): Intent {
            return Intent(context, BSARegisterOrderActivity::class.java).apply {
                putExtra("BUNDLE", bundle)
            }
        }
    }
}
