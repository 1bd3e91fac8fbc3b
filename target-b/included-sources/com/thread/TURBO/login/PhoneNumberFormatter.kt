package com.thread.TURBO.login

object PhoneNumberFormatter {

    // Inserts the mask's literal characters into the digits; 'X' marks a digit position
    private fun applyFormatMask(mask: String, text: String): String {
        // The loop bound is fixed at the input's original length, so mask positions at or beyond
        // it are never checked. With mask "(XXX) XXX" and "123456" the result is "(123) 456".
        val phone = StringBuilder(text)
        for (i in 0 until phone.length) {
            if (i <= mask.length - 1) {
                val m = mask[i]
                // A literal already present at that position is not inserted twice.
                if (m != 'X' && m != phone[i]) {
                    phone.insert(i, m)
                }
            } else {
                break
            }
        }
        return phone.toString()
    }

    fun formatPhoneNumber(numbers: String, IsoName: String): String {
        // valueOf throws IllegalArgumentException for an unknown IsoName.
        val isoCode = CountryPhoneFormatEnum.valueOf(IsoName)
        val mask = isoCode.format
        val maskNumber = applyFormatMask(mask, numbers)
        return maskNumber
    }

    fun hasValidLength(numbers: String, IsoName: String): Boolean {
        val isoCode = CountryPhoneFormatEnum.valueOf(IsoName)
        val mask = isoCode.format
        // The length is compared with the whole mask, so the text must already contain the mask's
        // literal characters.
        return mask.length == numbers.length
    }
}
