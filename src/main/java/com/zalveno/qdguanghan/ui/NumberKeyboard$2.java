package com.zalveno.qdguanghan.ui;

class NumberKeyboard$2 implements LoginAndOrderInfoLayout.OnPhoneNumberChangeListener {
    NumberKeyboard numberKeyboard;

    @Override
    public void onPhoneNumberChange() {
        this.numberKeyboard.setSelectedViewIndex(-1);
        this.numberKeyboard.refreshSelection();
    }
}
