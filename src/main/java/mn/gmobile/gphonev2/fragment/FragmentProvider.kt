/*
 * Wraps one fragment as a function that returns it on every call.
 */
package mn.gmobile.gphonev2.fragment

import androidx.fragment.app.Fragment

class FragmentProvider(private val fragment: Fragment) : () -> Fragment {
    override fun invoke() = fragment
}
