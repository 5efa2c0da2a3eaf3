package com.zenbeto.mango.core.retrofit.parser

import okhttp3.HttpUrl

/**
 * Takes scheme, host and port from the domain URL and keeps the request's path, query and fragment.
 */
class DefaultUrlParser : UrlParser {
    override fun parseUrl(domainUrl: HttpUrl, url: HttpUrl): HttpUrl =
        url.newBuilder()
            .scheme(domainUrl.scheme())
            .host(domainUrl.host())
            .port(domainUrl.port())
            .build()
}
