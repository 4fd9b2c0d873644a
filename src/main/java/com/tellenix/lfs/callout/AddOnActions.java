/*
 * Mutable bean holding one add-on entry: an activation id, flags for skipping confirmation and for
 * denial, and an expiration date. Identity rests only on the activation id, so a list of these can
 * be searched by id using a probe instance built with just that id.
 */
package com.tellenix.lfs.callout;

import java.util.Date;
import java.util.Objects;

public class AddOnActions {
    private String activationId;
    private boolean skipConfirmation;
    private boolean denied;
    private Date expiration;

    public AddOnActions() {}

    public String getActivationId() {
        return activationId;
    }

    public void setActivationId(String activationId) {
        this.activationId = activationId;
    }

    public boolean isSkipConfirmation() {
        return skipConfirmation;
    }

    public void setSkipConfirmation(boolean skipConfirmation) {
        this.skipConfirmation = skipConfirmation;
    }

    public boolean isDenied() {
        return denied;
    }

    public void setDenied(boolean denied) {
        this.denied = denied;
    }

    public Date getExpiration() {
        return expiration;
    }

    public void setExpiration(Date expiration) {
        this.expiration = expiration;
    }

    @Override
    public boolean equals(Object other) {
		// Two entries are equal when their activation ids match; the other fields are ignored.
		return (other instanceof AddOnActions) && Objects.equals(((AddOnActions)other).activationId, this.activationId);
	}

    @Override
    public int hashCode() {
        // Hashes only the activation id to stay consistent with equals; a null id hashes to zero,
        // and two entries with null ids count as equal.
        return Objects.hashCode(activationId);
    }
}
