package com.thread.TURBO.login;

import org.talberia.backbone.step.Step;

/**
 * Create-username step, shown by CreateUserNameStepLayout. With auth enabled the code goes to the
 * phone number and email; otherwise it goes to the single contact (email or phone).
 */
public class CreateUserNameStep extends Step {

    private String phoneNumber;
    private String email;
    private String contact;

    public CreateUserNameStep(String identifier) {
        super(identifier);
    }

    @Override
    public Class getStepLayoutClass() {
        return CreateUserNameStepLayout.class;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }
}
