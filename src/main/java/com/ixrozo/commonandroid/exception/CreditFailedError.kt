/*
 * Final UnprocessableEntityError subtype, so handlers for its parent also receive it.
 */
package com.ixrozo.commonandroid.exception

class CreditFailedError: UnprocessableEntityError()
