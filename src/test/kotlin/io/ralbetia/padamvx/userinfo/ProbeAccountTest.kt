package io.ralbetia.padamvx.userinfo

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import io.ralbetia.core.Ralbetia
import io.ralbetia.padamvx.AppRun
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.userinfo.account.AccountRun
import io.ralbetia.padamvx.userinfo.account.AccountRun.all
import io.ralbetia.padamvx.userinfo.account.AccountRun.click
import io.ralbetia.padamvx.userinfo.account.AccountRun.edits
import io.ralbetia.managers.parameters.ParametersManager
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import android.widget.EditText

@RunWith(RobolectricTestRunner::class)
class ProbeAccountTest {
    fun dump(tag: String) = println("== $tag: ${AppRun.current?.javaClass?.simpleName}\n  " + AppRun.texts().joinToString("\n  "))
    fun dialog(tag: String) = println("-- dialog $tag: ${AccountRun.dialogTexts()}")
    fun toast(tag: String) = println("-- toast $tag: ${ShadowToast.getTextOfLatestToast()}")
    fun step(tag: String, f: () -> Unit) { try { f() } catch (e: Throwable) { println("!! $tag failed: $e"); e.printStackTrace(System.out) } }

    fun phone() {
        val main = AccountRun.signUpAndLaunch("phone@example.com")
        step("edit phone") {
            AccountRun.openAccountRow(main, "tag-edit-phone"); dump("edit phone")
            val a = AppRun.current!!
            val field = edits().first()
            println("   phone field: ${field.text} enabled=${AppRun.find<View>(R.id.btn_edit_phone_validate).isEnabled}")
            field.setText("6 99 88 77 66"); AppRun.runUntil(500)
            println("   after typing enabled=${AppRun.find<View>(R.id.btn_edit_phone_validate).isEnabled}")
            click(R.id.btn_edit_phone_validate); AppRun.runUntil(1500); toast("code asked"); dump("code step")
            val phone = AppRun.server.accounts.firstOrNull { it.phoneCode != null }?.phoneCode
            println("   server code: $phone")
            val codeEdits = edits(a.findViewById(R.id.block_edit_phone_verification_code))
            "0000".forEachIndexed { i, ch -> codeEdits[i].setText(ch.toString()) }; AppRun.runUntil(500)
            click(R.id.btn_code_validation_validate); dialog("wrong code")
            phone!!.second.forEachIndexed { i, ch -> codeEdits[i].setText(ch.toString()) }; AppRun.runUntil(500)
            click(R.id.btn_code_validation_validate); toast("validated"); println("   finishing=${a.isFinishing}")
            println("   server phone: " + AppRun.server.accounts.filter { !it.isDriver }.map { it.phone + " " + it.phoneValidated })
        }
    }

    @Test
    fun territory() {
        val main = AccountRun.signUpAndLaunch("terr@example.com")
        step("territory") {
            dump("main")
            main.window.decorView.findViewWithTag<View>("territory_item").performClick(); AppRun.follow(2000); dump("territory selection")
            val a = AppRun.current!!
            val rv = a.findViewById<RecyclerView>(R.id.recycler_territories)
            a.findViewById<EditText>(R.id.edt_territory_search).setText("zzz"); AppRun.runUntil(800); dump("zzz")
            a.findViewById<EditText>(R.id.edt_territory_search).setText("val-d"); AppRun.runUntil(800); dump("tag val-d")
            a.findViewById<EditText>(R.id.edt_territory_search).setText("bourg"); AppRun.runUntil(800); dump("name bourg")
            rv.measure(0, 0); rv.layout(0, 0, 1000, 2000)
            rv.getChildAt(0).performClick(); AppRun.runUntil(500); dump("selected")
            click(R.id.btn_territory_validate); AccountRun.followRestart(); dump("after validate")
            println("   current=${ParametersManager.currentTerritoryParams.territoryKey} server=${AppRun.server.accounts.filter { !it.isDriver }.map { it.territory }}")
        }
    }

    @Test
    fun logoutAndDelete() {
        val main = AccountRun.signUpAndLaunch("out@example.com")
        step("logout") {
            main.findViewById<android.view.ViewGroup>(R.id.block_header_menu).getChildAt(0).performClick(); AppRun.runUntil(2000)
            shadowOf(main).clickMenuItem(R.id.action_logout); AppRun.runUntil(500); dialog("logout")
            AccountRun.clickDialog(main.getString(R.string.ACTION_YES)); AccountRun.followRestart(); dump("after logout")
            println("   logged=${Ralbetia.loginService.isLogged()}")
        }
        step("delete") {
            val m2 = AccountRun.signUpAndLaunch("del@example.com")
            AccountRun.openAccountRow(m2, "tag-edit-data"); dump("manage data")
            click(R.id.view_delete_account); dialog("delete confirm")
            AccountRun.clickDialog(m2.getString(R.string.ACTION_DELETE)); AccountRun.followRestart(); dump("after delete")
            println("   logged=${Ralbetia.loginService.isLogged()} accounts=${AppRun.server.accounts.map { it.email }}")
        }
    }
}
