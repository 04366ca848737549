package nl.alverex.wemalibrary

import androidx.fragment.app.Fragment

/**
 * Base class of the app's screens inside ApplicationActivity.
 */
open class ApplicationFragment : Fragment()
