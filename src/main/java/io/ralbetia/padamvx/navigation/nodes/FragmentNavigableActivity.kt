package io.ralbetia.padamvx.navigation.nodes

import androidx.appcompat.app.AppCompatActivity

/**
 * Wrapper of [Activity] by implementing [FragmentNavigable]
 *
 * Override this instance for any [Activity] which can receive multiple [Fragment]
 */
abstract class FragmentNavigableActivity : AppCompatActivity(), FragmentNavigable
