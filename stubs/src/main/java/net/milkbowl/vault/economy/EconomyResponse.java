// Stand-in for Vault's EconomyResponse, which the plug-in does not read.
package net.milkbowl.vault.economy;

/**
 * Empty; Vault's carries amount, balance, type and error message.
 */
public class EconomyResponse {
}
