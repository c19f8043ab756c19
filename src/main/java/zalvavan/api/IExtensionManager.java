package zalvavan.api;

/**
 * Manages the extensions of ELOs.
 */
public interface IExtensionManager {

}
