/*
 * A fragment that supplies only the empty layout and a newInstance factory.
 */
package com.galvimex.dakar.base

import com.galvimex.dakar.R

class EmptyFragment : BaseDakarFragment() {

    companion object {
        fun newInstance() = EmptyFragment()
    }

    override fun getLayoutId() = R.layout.fragment_empty
}
