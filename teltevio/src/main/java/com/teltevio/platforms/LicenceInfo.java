/*
 * Plain holder for the licensee name and serial that the licence manager turns into JSON and back.
 */
package com.teltevio.platforms;

//
// h2lib-presets contains theses values.
//
class LicenceInfo
{
    public String licencedTo;
    /**
     * isRegistered accepts only a serial of exactly 20 characters.
     */
    public String serial;

    public LicenceInfo(String licencedTo, String serial)
    {
        this.licencedTo = licencedTo;
        this.serial = serial;
    }

    @SuppressWarnings("unused")
    public LicenceInfo()
    {
        // For JSon
    }
}
