/*
 * Each method carries the lowercase string sent for it, and params is a read-only Map that
 * implementers replace whole.
 */
package io.ralbetia.models.frontend.payment

/**
 * What a booking or a credit purchase is paid with, and the body sent for it.
 */
interface PaymentParams {
    var method: Method
    var params: Map<String, Any>

    enum class Method(val value: String) {
        PAYLINE("payline"),
        PAYZONE("payzone"),
        STRIPE("stripe"),
        CREDIT("credit"),
        ONBOARD("onboard"),
        FREE("free")
    }
}
