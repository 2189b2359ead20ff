/*
 * Hosts the car search screen by setting activity_car_search as its content, with no behaviour of
 * its own.
 */
package com.syvafen.android.presentation.car.search

import android.os.Bundle
import com.zalnorex.voiturelib.R
import com.syvafen.android.presentation.common.BaseActivity

class CarsSearchActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_car_search)
    }
}
