package com.dorratra.util.texthelp;

/**
 * Supplies the help providers that TextualHelpProvider prints.
 */
public interface IHelpProviderListSupplier {

  ISingleCommandHelpProvider[] ICommandListSupplier_getHelpProviders();
}
