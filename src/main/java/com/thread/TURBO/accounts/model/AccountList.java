/*
 * Keeps an in-memory list of accounts in which adding or updating first removes existing entries
 * that share a key with the new account, so the new entry replaces the older one. Which key is
 * used depends on which of the new account's fields are non-null, tried in the order username,
 * mobile, email. When both username and mobile are set, a match on either is removed. Lookups
 * through get follow the same username, then mobile, then email priority. Each removal happens
 * inside a for-each loop that breaks right after removing, so the iterator never advances past a
 * change to the list.
 */
package com.thread.TURBO.accounts.model;

import java.util.ArrayList;

public class AccountList extends ArrayList<Account> {
    /**
     * Only one key is searched, chosen as the first non-null argument among userName and mobile,
     * with email as the fallback. A username miss returns null without trying mobile or email.
     * With all three arguments null, the email loop compares against null, finds nothing and
     * returns null.
     */
    public Account get(String email, String userName, String mobile) {
        if (userName != null) {
            for (Account account : this) {
                if (account.getUsername() != null && account.getUsername().equals(userName))
                    return account;
            }
        } else if (mobile != null) {
            for (Account account : this) {
                if (account.getMobile() != null && account.getMobile().equals(mobile))
                    return account;
            }
        } else {
            for (Account account : this) {
                if (account.getEmail() != null && account.getEmail().equals(email))
                    return account;
            }
        }
        // Reached when the chosen key matched no entry.
        return null;
    }

    /**
     * Removes entries keyed like the given account, then appends it through super.add, bypassing
     * the add override. Example: with A (username u1, mobile m1) and B (username u2, mobile m2)
     * stored, an update with username u1 and mobile m2 removes A, then B, and leaves only the new
     * account.
     */
    public void update(Account account) {
        // With both keys set, one match per key is removed, and control then falls through to the
        // append at the end.
        if (account.getMobile() != null && account.getUsername() != null) {
            for (Account accountExist : this) {
                if (accountExist.getUsername() != null && accountExist.getUsername().equals(account.getUsername())) {
                    // Breaking right after the remove is required, because continuing the for-each
                    // after removing would throw ConcurrentModificationException.
                    remove(accountExist);
                    break;
                }
            }
            for (Account accountExist : this) {
                if (accountExist.getMobile() != null && accountExist.getMobile().equals(account.getMobile())) {
                    remove(accountExist);
                    break;
                }
            }
        } else if (account.getMobile() != null) {
            for (Account accountExist : this) {
                if (accountExist.getMobile() != null && accountExist.getMobile().equals(account.getMobile())) {
                    remove(accountExist);
                    break;
                }
            }
            super.add(account);
            return;
        } else if (account.getUsername() != null) {
            for (Account accountExist : this) {
                if (accountExist.getUsername() != null && accountExist.getUsername().equals(account.getUsername())) {
                    remove(accountExist);
                    break;
                }
            }
            super.add(account);
            return;
        } else if (account.getEmail() != null) {

            for (Account accountExist : this) {
                if (accountExist.getEmail() != null && accountExist.getEmail().equals(account.getEmail())) {
                    remove(accountExist);
                    break;
                }
            }
            super.add(account);
            return;
        }
        // Reached after the two-key removal, or when mobile, username and email are all null, in
        // which case nothing is removed.
        super.add(account);
    }

    /**
     * Only removes the first entry whose email equals emailNew and adds nothing. A null argument
     * matches no entry.
     */
    public void updateNewEmail(String emailNew) {

        for (Account accountExist : this) {
            if (accountExist.getEmail() != null && accountExist.getEmail().equals(emailNew)) {
                remove(accountExist);
                break;
            }
        }
    }

    /**
     * Removes by email alone, whatever the new account's username or mobile are, then appends the
     * account with super.add, so the override's key-based removal is skipped.
     */
    public void updateWithCognito(Account account, String cognitoEmail) {

        for (Account accountExist : this) {
            if (accountExist.getEmail() != null && accountExist.getEmail().equals(cognitoEmail)) {
                remove(accountExist);
                break;
            }
        }
        super.add(account);
    }

    /**
     * Applies the same removal rules as update, so plain list additions also replace older
     * entries, and it returns true as ArrayList.add does. In the final branch a null email matches
     * no entry, and the account is appended without removing anything.
     */
    @Override
    public boolean add(Account object) {
        if (object.getMobile() != null && object.getUsername() != null) {
            for (Account accountExist : this) {
                if (accountExist.getUsername() != null && accountExist.getUsername().equals(object.getUsername())) {
                    remove(accountExist);
                    break;
                }
            }
            for (Account accountExist : this) {
                if (accountExist.getMobile()!= null &&accountExist.getMobile().equals(object.getMobile())) {
                    remove(accountExist);
                    break;
                }
            }
        } else if (object.getMobile() != null) {
            for (Account accountExist : this) {
                if (accountExist.getMobile() != null && accountExist.getMobile().equals(object.getMobile())) {
                    remove(accountExist);
                    break;
                }
            }
            return super.add(object);
        } else if (object.getUsername() != null) {
            for (Account accountExist : this) {
                if (accountExist.getUsername() != null && accountExist.getUsername().equals(object.getUsername())) {
                    remove(accountExist);
                    break;
                }
            }
            return super.add(object);
        } else {

            for (Account accountExist : this) {
                if (accountExist.getEmail() != null && accountExist.getEmail().equals(object.getEmail())) {
                    remove(accountExist);
                    break;
                }
            }
        }
        return super.add(object);
    }
}
