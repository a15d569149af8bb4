package com.sylelin.library.app

import android.app.Application

/**
 * The library's application base: App extends it and overrides onCreate and attachBaseContext.
 */
open class BaseApplication : Application()
