// Stand-in for FancyShowCaseView's FocusShape (me.toptas.fancyshowcase, not served by Maven).
package me.toptas.fancyshowcase

enum class FocusShape { CIRCLE, ROUNDED_RECTANGLE }
