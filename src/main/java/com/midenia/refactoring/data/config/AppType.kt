/*
 * Lists the app variants that Config.appType can select; ConfigImpl uses Car.
 */
package com.midenia.refactoring.data.config

enum class AppType {
    Car, Lgv, Moto, Pcv, Hpt, Carribean, Adi, Cbr, HighwayCode
}
