package com.thread.TURBO.IRBScreen;

import com.google.gson.annotations.SerializedName;

public class SessionInfoForIRB {

    @SerializedName("message")
    private String message;

    @SerializedName("success")
    private String success;


    TokenDto tokenDto;
    LoginResult result;

    public String getMessage() {
        return message;
    }

    public LoginResult getResult() {
        return result;
    }

    public String getSuccess() {
        return success;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setResult(LoginResult result) {
        this.result = result;
    }

    public void setSuccess(String success) {
        this.success = success;
    }

    public TokenDto getTokenDto() {
        return tokenDto;
    }

    public void setTokenDto(TokenDto tokenDto) {
        this.tokenDto = tokenDto;
    }


    public class TokenDto {
        @SerializedName("token")
        private String token;

        @SerializedName("refreshToken")
        private String refreshToken;

        @SerializedName("userProfile")
        private String userProfile;

        public String getToken() {
            return token;
        }
    }

    public class LoginResult {
        @SerializedName("token")
        private String token;

        @SerializedName("refreshToken")
        private String refreshToken;

        @SerializedName("userProfile")
        private String userProfile;

        public String getToken() {
            return token;
        }
    }

}
