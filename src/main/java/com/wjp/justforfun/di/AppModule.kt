package com.wjp.justforfun.di

import org.koin.dsl.module

/**
 * Nothing in the app is resolved through Koin yet; the app's services come from Kodein.
 */
val appModule = module { }
