package io.persona3.android.pms.ads

import android.content.Context
import android.util.AttributeSet
import android.view.View

class AdView : BaseAdView {
    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView()
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.AdView)
        // A missing or empty adUnitId attribute becomes an empty string, so adUnitId is never
        // set to null.
        this.adUnitId = typedArray.getString(R.styleable.AdView_adUnitId).let {
            if (it.isNullOrEmpty()) "" else it
        }
        // Recycle only after the attribute is read.
        typedArray.recycle()
    }

    private fun initView() {
        val inflatedView = View.inflate(context, R.layout.ad_view, null)
        addView(inflatedView)
    }
}
