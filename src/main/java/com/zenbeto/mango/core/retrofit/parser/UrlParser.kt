package com.zenbeto.mango.core.retrofit.parser

import okhttp3.HttpUrl

/**
 * Moves a request URL onto another host.
 */
interface UrlParser {
    /**
     * domainUrl supplies the target host; url is the request being moved.
     */
    fun parseUrl(domainUrl: HttpUrl, url: HttpUrl): HttpUrl
}
