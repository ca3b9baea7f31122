/*
 * POST sends a form and POSTFILE a multipart body; execute treats GET and DOWNLOAD alike, as query
 * strings.
 */
package com.solmelio.gansu.common.net.http.param;

public enum HttpMethod {
    GET, POST, POSTFILE, DOWNLOAD
}
