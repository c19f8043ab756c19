/*
 * An extension manager with no behaviour, since its interface declares no methods.
 */
package zalvavan.elo;

import zalvavan.api.IExtensionManager;

public class ExtensionManager implements IExtensionManager {

}
