/*
 * Shows the deleted-items screen. It sets up the toolbar with its title, then adds a
 * TrashListFragment to the container only on first creation. After recreation the fragment manager
 * restores the fragment itself, and adding it again would stack a second copy.
 */
package com.cysadex.vm.frontend

import android.os.Bundle
import com.cysadex.common.frontend.MaxToolbar
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import max.AppServiceBindingActivity
import max.TrashListFragment

class DeletedItemsListActivity : AppServiceBindingActivity() {
    private lateinit var toolbar: MaxToolbar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.deleted_items_list_activity)
        toolbar = findViewById(R.id.deleted_items_list_toolbar)
        toolbar.setUpToolbar(this, R.string.deleted_items_list_toolbar_title)

        if (savedInstanceState == null) {
            with(supportFragmentManager.beginTransaction()) {
                add(R.id.deleted_items_list_fragment_container, TrashListFragment(), null)
                commit()
            }
        }
    }
}
