// Stand-in for the Facebook SDK's Graph request method: not the real SDK.
package com.facebook;

public enum HttpMethod {
    GET,
    POST
}
