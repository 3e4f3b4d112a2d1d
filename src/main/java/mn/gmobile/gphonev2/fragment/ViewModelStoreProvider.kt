/*
 * A function that, on each call, fetches the owner from ownerProducer and returns that owner's
 * ViewModelStore.
 */
package mn.gmobile.gphonev2.fragment

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class ViewModelStoreProvider(private val ownerProducer: () -> ViewModelStoreOwner) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = ownerProducer().viewModelStore
}
