package io.ralbetia.padamvx.utils.formular

/**
 * Both callbacks have empty default bodies, so implementers override only what they need.
 */
interface FormularDelegate {

    /**
     * Called everytime a formular element is pressed
     */
    fun formularElementClicked(fieldTag: String) {
        // Default implementation does nothing
    }

    /**
     * Called every time a formular element value changes. The delegate can check formular for validity in this method.
     */
    fun formularElementValueDidChange() {
        // Default implementation does nothing
    }
}
