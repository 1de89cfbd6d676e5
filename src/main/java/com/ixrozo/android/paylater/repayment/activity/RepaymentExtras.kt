package com.ixrozo.android.paylater.repayment.activity

// The extras of the repayment screens.
const val PRODUCT_TYPE = "PRODUCT_TYPE"
const val PLAN_CODE = "PLAN_CODE"
const val CUSTOMER_NO = "CUSTOMER_NO"
const val ENTITY = "ENTITY"
