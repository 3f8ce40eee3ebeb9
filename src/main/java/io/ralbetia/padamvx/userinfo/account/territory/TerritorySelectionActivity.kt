/*
 * Territory picker. The adapter filters the server's territory list as the search text changes and
 * reports back through the delegate methods, which keep mSelectedKey, the thumbnail, the
 * empty-state view and the validate button in step. The validate button is removed until a
 * territory is selected and removed again when the selection is cleared. Pressing it writes the
 * selected key to the parameters and calls startOver.
 */
package io.ralbetia.padamvx.userinfo.account.territory

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.ralbetia.managers.parameters.ParametersManager
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.navigation.nodes.ActivityNode
import io.ralbetia.padamvx.navigation.nodes.Nodes
import io.ralbetia.padamvx.navigation.startOver
import io.ralbetia.utils.remove
import io.ralbetia.utils.show

/**
 * Lists the territories of the server, filtered by the search field; the chosen one shows on top,
 * and validating makes it the current territory and starts the app again on it.
 */
class TerritorySelectionActivity : ActivityNode(), TerritorySelectionDelegate {

    override val name: String = Nodes.ACTIVITY_TERRITORY_SELECTION

    private lateinit var mAdapter: TerritoryAutocompleteAdapter
    private lateinit var mThumbnail: TerritoryThumbnailView
    private lateinit var mNoTerritoryView: NoTerritoryView
    /**
     * Key of the selected territory, or null when none is selected; validate passes it to
     * setCurrentTerritoryParams.
     */
    private var mSelectedKey: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_territory_selection)
        // The thumbnail starts with the current territory's area name and is replaced with the
        // chosen name when the user selects a territory.
        mThumbnail = TerritoryThumbnailView(this, findViewById<FrameLayout>(R.id.block_territory_current),
            ParametersManager.currentTerritoryParams.geography.areaName)
        mNoTerritoryView = NoTerritoryView(this, findViewById<FrameLayout>(R.id.block_territory_none))
        // Stays hidden until the adapter's filter reports noItemFound.
        mNoTerritoryView.hide()

        mAdapter = TerritoryAutocompleteAdapter(ParametersManager.getTerritoryParameters(), this, this)
        findViewById<RecyclerView>(R.id.recycler_territories).apply {
            layoutManager = LinearLayoutManager(this@TerritorySelectionActivity)
            adapter = mAdapter
        }
        findViewById<EditText>(R.id.edt_territory_search).addTextChangedListener(object : TextWatcher {
            // Each edit filters on the whole text after the change; the other two callbacks are
            // left empty.
            override fun afterTextChanged(s: Editable?) = mAdapter.getFilter().filter(s)
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        val validate = findViewById<Button>(R.id.btn_territory_validate)
        validate.text = getString(R.string.ACTION_VALIDATE)
        // Removed at start; itemSelected shows it again only after mSelectedKey has been set.
        validate.remove()
        validate.setOnClickListener {
            ParametersManager.setCurrentTerritoryParams(mSelectedKey)
            startOver()
        }
    }

    override fun itemSelected(name: String, key: String, position: Int) {
        mSelectedKey = key
        // The adapter marks the position; the thumbnail then shows the chosen name with the
        // current-territory icon.
        mAdapter.selectItem(position)
        mThumbnail.updateCurrentTerritory(name)
        mThumbnail.showCurrentTerritoryIcon()
        findViewById<Button>(R.id.btn_territory_validate).show()
    }

    /**
     * Clears the key and removes validate again, so the button is visible only while a key is
     * held.
     */
    override fun itemDeselected() {
        mSelectedKey = null
        findViewById<Button>(R.id.btn_territory_validate).remove()
    }

    override fun noItemFound() = mNoTerritoryView.show()

    override fun itemFound() = mNoTerritoryView.hide()
}
