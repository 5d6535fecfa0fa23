package com.midenia.refactoring.data.analytics

object ReadPermissionIsNotExist :
    SimpleEvent(name = "read_permission_is_not_exist")
