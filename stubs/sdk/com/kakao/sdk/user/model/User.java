// Stand-in for the Kakao SDK (not served): the signed-in user as the app reads it.
package com.kakao.sdk.user.model;

public final class User {

    private final Long id;
    private final Account kakaoAccount;

    public User(long id, String email) {
        this.id = id;
        this.kakaoAccount = new Account(email);
    }

    public Long getId() {
        return id;
    }

    public Account getKakaoAccount() {
        return kakaoAccount;
    }

    public static final class Account {
        private final String email;

        Account(String email) {
            this.email = email;
        }

        public String getEmail() {
            return email;
        }
    }
}
