/*
 * Save modes that DataParams sends as the strategy request parameter.
 */
package co.mirivo.abaci.client.api;

public enum SaveStrategy {
    STRICT_SAVE,
    BULK_SAVE,
    OVERWRITE_SAVE,
    OFFER_FOR_APPROVAL
}
