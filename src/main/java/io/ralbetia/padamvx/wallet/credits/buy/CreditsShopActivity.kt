package io.ralbetia.padamvx.wallet.credits.buy

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import io.ralbetia.core.Ralbetia
import io.ralbetia.models.frontend.payment.CreditsPack
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.navigation.navigateWorkflowTo
import io.ralbetia.padamvx.navigation.nodes.ActivityNode
import io.ralbetia.padamvx.navigation.nodes.Nodes
import io.ralbetia.padamvx.utils.CustomLayoutManager.NoScrollGridLayoutManager
import io.ralbetia.utils.Toolbox
import io.ralbetia.utils.show
import kotlinx.android.synthetic.main.activity_shop_credits.*

class CreditsShopActivity : ActivityNode(), CreditsShopDelegate {

    override val name: String = "Activity_SHOP_CREDITS"

    lateinit var creditsShopAdapter: CreditsShopAdapter
    private var creditsPackSelected: CreditsPack? = null
    //<editor-fold desc="Overridden methods">

    override fun onCreditsPackSelected(creditsPackSelected: CreditsPack) {
        this.creditsPackSelected = creditsPackSelected
        //We have to change the Credits packs selection status according to the new credit selected
        for (creditsPack in creditsPacks) {
            // Packs are compared with !=, so the selected pack itself is left as is; its own
            // selected state is set elsewhere, and only the others are cleared here.
            if (creditsPackSelected != creditsPack) {
                //We set unselected to all credits pack that hasn't been selected
                creditsPack.isSelected = false
            }
        }

        //We notify the change on credits selection
        creditsShopAdapter.notifyDataSetChanged()

        //We show the confirm button that leads on to the payment page
        initConfirmButton()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shop_credits)
        // The view is not built here; it waits for the purchase conditions call below.
        getCreditMatrixFromCall()
    }

    //</editor-fold>

    //<editor-fold desc="Utils methods">
    val creditsPacks = arrayListOf<CreditsPack>()

    private fun initView() {
        initTitle()
        initCreditsPackRecycler()
    }


    private fun initTitle() {
        tv_choose_credits_pack.text = getString(R.string.PAGE_TITLE_CHOOSE_CREDITS)
    }

    private fun initCreditsPackRecycler() {
        creditsShopAdapter = CreditsShopAdapter(this, creditsPacks, this)
        // Two columns, vertical, with scrolling left to the enclosing layout.
        recycler_credits_pack.layoutManager = NoScrollGridLayoutManager(this, 2, LinearLayoutManager.VERTICAL, false)
        recycler_credits_pack.adapter = creditsShopAdapter
    }

    private fun initConfirmButton() {
        btn_confirm.show()
        btn_confirm.text = getString(R.string.ACTION_CONFIRM)
        manageConfirmButton()

    }


    /**
     * This method manages the [btn_confirm] listeners
     */
    private fun manageConfirmButton() {
        btn_confirm.setOnClickListener {
            //We send to Credits Pay Page the CreditsPack the user has selected
            navigateWorkflowTo(Nodes.shopCreditsPayPage, hashMapOf<String, Any>(
                    EXTRA_CREDITS_PACK to creditsPackSelected!!
            ))
        }
    }

    /**
     * This method requests the credit purchase conditions in order to populate [creditsPacks]
     */
    private fun getCreditMatrixFromCall() {
        val loadingDialog = Toolbox.showLoadingDialog(this)

        // The adapter and recycler are built only after the call succeeds, so creditsShopAdapter
        // stays uninitialised on error and no pack can be selected.
        Ralbetia.api.getCreditPurchaseConditions({ creditMatrix, _ ->
            loadingDialog.dismiss()
            for (creditMatrixLine in creditMatrix) {
                // Each matrix line becomes one pack, in server order; an empty matrix gives an
                // empty grid and no confirm button.
                creditsPacks.add(CreditsPack(creditMatrixLine))
            }
            initView()
        }, { error, _ ->
            loadingDialog.dismiss()
            val okBtnText = getString(R.string.ACTION_OK)
            Toolbox.showErrorDialog(this, error, null, okBtnText, null, null)
        })
    }

    //</editor-fold>


    //<editor-fold desc="Constants">
    companion object {
        private const val EXTRA_CREDITS_PACK = "extra-credits-pack"

    }
    //</editor-fold>
}
