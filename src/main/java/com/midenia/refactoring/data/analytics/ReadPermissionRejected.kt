package com.midenia.refactoring.data.analytics

object ReadPermissionRejected :
    SimpleEvent(name = "read_permission_rejected")
