/*
 * Final BadRequestError subtype and a sibling of CommonError under the same parent.
 */
package com.ixrozo.commonandroid.exception

class GlobalMessageError: BadRequestError()
