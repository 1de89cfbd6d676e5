package com.ixrozo.commonandroid.exception

/*
    Used by server to indicate that the server understands the content type of the request
    but was unable to process the contained instructions.
*/
open class UnprocessableEntityError: ExtendableIoError()
