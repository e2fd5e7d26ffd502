/*
 * Lists the kinds of incoming intent, from share actions and processed text to content, file and
 * web links.
 */
package com.elrino.luckytool.enums

enum class IntentType {
    SINGLE_SHARE,
    MULTI_SHARE,
    PROCESS_TEXT,
    CONTENT,
    FILE,
    HTTP_LINK,
    HTTPS_LINK,
    UNKNOWN
}
