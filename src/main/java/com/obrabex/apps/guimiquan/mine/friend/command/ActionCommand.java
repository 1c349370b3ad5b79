/*
 * Contract for an action run from a hosting Activity against one chosen address-book contact.
 */
package com.obrabex.apps.guimiquan.mine.friend.command;

import android.app.Activity;

import com.obrabex.libs.addressBook.AddressBookData;

import java.io.Serializable;

public interface ActionCommand extends Serializable {

	public void excute(final Activity activity, AddressBookData selectedAddressBookData);
}
