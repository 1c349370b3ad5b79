/*
 * Wraps an AddressBookData so StringClassifier can sort it by the contact's name, and hands the
 * same entry back through getAddressBookData afterwards.
 */
package com.obrabex.apps.guimiquan.mine.friend;

import com.obrabex.apps.guimiquan.util.StringClassifier;
import com.obrabex.libs.addressBook.AddressBookData;

class AddressBookDataClassifyObject implements StringClassifier.ClassifyObject {

    private AddressBookData _addressData;

    public AddressBookDataClassifyObject(AddressBookData addressData) {
        this._addressData = addressData;
    }

    public AddressBookData getAddressBookData() {
        return _addressData;
    }

    @Override
    public String getFilterString() {
        return _addressData.getName();
    }
}
