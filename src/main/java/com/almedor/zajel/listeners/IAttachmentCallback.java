/*
 * Reports attachment progress as a processed count against a total.
 */
package com.almedor.zajel.listeners;

public interface IAttachmentCallback {
    void iAttachmentCallback(int processedAttachmentCount, int totalAttachmentCount);
}
