/*
 * Keeps the desktop licence state in a static LicenceInfo that is backed by a user Preferences
 * node, and answers the registration and trial questions from it. init reads three keys from that
 * node: a Base64 JSON licence, a Base64 first-launch date, and an MD5 hex digest of the JSON
 * salted with the configured first launch date. If a key is missing, the state resets to
 * unregistered, and if the digest does not match, the licence is dropped. registerSoftware checks
 * the email and key locally, then asks the activation server, and only on success writes the new
 * licence through updateLicenceInfoInRegistry, which rewrites the keys and the digest. Trial
 * checks count 31 days from AppConfig's first launch date.
 */
package com.teltevio.platforms;

import com.teltevio.clientcore.AppComponents;
import com.teltevio.clientcore.AppConfig;
import com.teltevio.clientcore.AppEvents;
import com.teltevio.clientcore.InvalidLicenceException;
import com.teltevio.clientcore.Logger;
import com.teltevio.clientcore.services.ILicenceManager;
import com.teltevio.commons.items.rest.BooleanResult;
import com.teltevio.commons.utils.EmailValidator;
import com.teltevio.commons.utils.ICallback;
import com.teltevio.commons.utils.JSon;
import com.teltevio.commons.utils.JSonRPCResult;
import com.teltevio.desktop.R;
import com.teltevio.desktop.utils.HTTPDownload;
import com.google.common.hash.Hashing;

import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.prefs.Preferences;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.StringUtils;

public class DesktopLicenceManager implements ILicenceManager
{
    /**
     * Shared by every instance and by the static helpers. It starts empty, so isRegistered is
     * false until init or a registration replaces it.
     */
    private static LicenceInfo _licenceInfo = new LicenceInfo("", "");

    /**
     * Must run before the registration queries, since until then the licence is the empty default.
     * Any failure, such as an unreadable date or bad JSON, is only logged and leaves the licence
     * as it was.
     */
    @Override
    public void init()
    {
        try
        {
            // Read serial number and email from preferences
            Preferences prefs = Preferences.userRoot().node("h2lib");
            // Key names are copied into a set so presence can be tested before reading. A key
            // absent from the node is treated like a null value.
            Set<String> keys = new HashSet<String>(Arrays.asList(prefs.keys()));

            // Get base64 encoded serial/email info.
            byte[] h2libPresets = null;
            if(keys.contains("h2lib-presets"))
                h2libPresets = prefs.getByteArray("h2lib-presets", null);

            // The stored first-launch date, decoded from Base64 decimal text under the default
            // key. It stays null when that key is missing.
            Long def = null;
            if(keys.contains("default"))
                def = readDef(prefs);

            // No h2lib-presets or default key
            //  this is the first time the software is executed.
            //  a. write the first launch date to preferences.
            //  b. write the def value to preferences.
            //  c. we are not registered yet.
            if(h2libPresets == null || def == null)
            {
                String time;
                if(def == null)
                {
                    // No stored date yet, so the configured first launch date is recorded. An
                    // existing stored date is written back unchanged instead.
                    time = Long.toString(AppConfig.getConfigValues().firstLaunchDate);
                }
                else
                {
                    time = def.toString();
                }
                byte[] tdata = Base64.encodeBase64(time.getBytes());

                // Store the first launch date
                prefs.putByteArray("default", tdata);

                // We are not registered yet
                updateLicenceInfoInRegistry("", "", prefs);
            }
            else
            {
                // Both the stored licence and the stored date exist, so the licence is loaded and
                // its digest is checked.
                h2libPresets = Base64.decodeBase64(h2libPresets);
                String jsonData = new String(h2libPresets, "utf-8");
                _licenceInfo = JSon.fromJson(jsonData, LicenceInfo.class);

                // Check that the Json data was not modified by comparing its hash
                // with the one stored under the "prefs" key.
                String compare = jsonData + "dfsdfkj!_39#" + AppConfig.getConfigValues().firstLaunchDate;
                // The digest covers the JSON text plus the configured first launch date, so a
                // change to either makes it differ from the stored value. It must be built exactly
                // as in updateLicenceInfoInRegistry, default charset included, or every check
                // would fail.
                String md5 = Hashing.md5().newHasher().putString(compare, Charset.defaultCharset()).hash().toString();
                String md5Stored = null;
                if(keys.contains("prefs"))
                    md5Stored = prefs.get("prefs", null);

                // A missing prefs key leaves md5Stored null, which also counts as a mismatch.
                if(!md5.equals(md5Stored))
                {
                    // Hash mismatch: restore the stored launch date and drop the licence.
                    AppConfig.getConfigValues().firstLaunchDate = def;
                    // With firstLaunchDate restored from the stored date, the licence is cleared
                    // and rewritten, so the new digest and the committed config both carry that
                    // date.
                    _licenceInfo = new LicenceInfo("", "");
                    updateLicenceInfoInRegistry("", "", prefs);
                }
            }
        }
        catch(Exception e)
        {
            Logger.error(e); // Do not stop the app for this.
        }
    }

    /**
     * Returns the first-launch date stored under the default key, or null when it has no value. A
     * value that is not decimal text after Base64 decoding throws NumberFormatException, which
     * init logs.
     */
    private Long readDef(Preferences prefs)
    {
        byte[] def = prefs.getByteArray("default", null);
        if(def == null)
            return null;

        def = Base64.decodeBase64(def);
        return Long.parseLong(new String(def));
    }

    /**
     * Replaces the in-memory licence and persists it: Base64 JSON under h2lib-presets and the
     * salted digest under prefs, then flushes the node and commits AppConfig. Calling it with two
     * empty strings is how the other methods mark the app as unregistered. Any preference or
     * config failure is thrown to the caller.
     */
    public static void updateLicenceInfoInRegistry(String email, String userKey, Preferences prefs) throws Exception
    {
        _licenceInfo = new LicenceInfo(email, userKey);

        String json = JSon.toJson(_licenceInfo);
        byte[] data = Base64.encodeBase64(json.getBytes());

        // Store serial and email
        prefs.putByteArray("h2lib-presets", data);

        // Store a hash of the licence data and the first launch date.
        String compare = json + "dfsdfkj!_39#" + AppConfig.getConfigValues().firstLaunchDate;
        // Uses the current configured first launch date, so the digest only verifies in init while
        // that date stays the same.
        String md5 = Hashing.md5().newHasher().putString(compare, Charset.defaultCharset()).hash().toString();
        prefs.put("prefs", md5);
        // Pushes the node to the backing store now instead of leaving it to a later automatic
        // save.
        prefs.flush();

        // Persist the config values.
        AppConfig.commitConfigValues();
    }

    public static LicenceInfo getLicenceInfo()
    {
        return _licenceInfo;
    }

    @Override
    public boolean isRegistered()
    {
        // Registered means a serial of exactly 20 characters and a non-blank licensee. The empty
        // licence set by init fails the first test.
        if(StringUtils.isBlank(_licenceInfo.serial) || _licenceInfo.serial.length() != 20)
            return false;

        return StringUtils.isNotBlank(_licenceInfo.licencedTo);
    }

    @Override
    public boolean isTrialExpired()
    {
        // A registered copy never expires. Otherwise, expiry needs a negative day count, which
        // truncation only yields once a full day has passed after the 31-day mark.
        return !isRegistered() && getTrialDaysRemaining() < 0;
    }

    public String getLicencedTo()
    {
        return _licenceInfo.licencedTo;
    }

    /**
     * Adds 31 days to the first launch date and divides the remaining milliseconds by one day,
     * truncating toward zero. For example, 30.5 days after launch the difference is half a day and
     * gives 0, 31.5 days after launch it also gives 0, and 32.5 days after launch it gives -1.
     */
    @Override
    public long getTrialDaysRemaining()
    {
        long launchDate = AppConfig.getConfigValues().firstLaunchDate;
        Calendar expirationDate = Calendar.getInstance();
        expirationDate.setTimeInMillis(launchDate);
        // Adding to DAY_OF_MONTH rolls over into the following months, so the trial is 31 days
        // whatever the month lengths are.
        expirationDate.add(Calendar.DAY_OF_MONTH, 31); // One month

        long now = Calendar.getInstance().getTimeInMillis();
        long diff = expirationDate.getTimeInMillis() - now;
        return diff / (24 * 60 * 60 * 1000);
    }

    /**
     * The local checks run first, so a bad email or a key that is not 20 characters throws before
     * any network call. The licence is stored and the registered event posted only after
     * validateKey returns, so a rejected key leaves the stored licence untouched.
     */
    @Override
    public RegistrationSuccess registerSoftware(String email, String userKey) throws InvalidLicenceException, Exception
    {
        if(!EmailValidator.validateEmail(email))
            throw new InvalidLicenceException(R.text("licencemanager.invemail1"), R.text("licencemanager.invemail2"));

        if(StringUtils.isEmpty(userKey) || userKey.length() != 20)
            throw new InvalidLicenceException(R.text("licencemanager.invkey1"), R.text("licencemanager.pleasentervalidkey"));

        // Validate with server
        RegistrationSuccess registrationSuccess = validateKey(email, userKey);

        // Store serial number and email in preferences
        Preferences prefs = Preferences.userRoot().node("h2lib");
        updateLicenceInfoInRegistry(email, userKey, prefs);

        // Notify ui.
        AppComponents.getAppEventBus().post(new AppEvents.AppRegisteredEvent());

        return registrationSuccess;
    }

    /**
     * Sends the email and key as URL-encoded e and k query parameters to the activation URL and
     * maps the plain-text reply. Each known error code becomes an InvalidLicenceException with
     * matching messages, success_v2upgraded yields a RegistrationSuccess built with true, success2
     * one built with false, and any other reply throws a plain Exception.
     */
    private final RegistrationSuccess validateKey(String email, String key) throws InvalidLicenceException, Exception
    {
        // Validate email - key pair
        String activationURL = AppConfig.getActivationURL();
        activationURL += "?e=" + URLEncoder.encode(email, "UTF-8") + "&k=" + URLEncoder.encode(key, "UTF-8");

        // Launch activation url and get result
        String result = HTTPDownload.downloadTextFile(activationURL);

        switch(result)
        {
            case "err_invalidkey":
                throw new InvalidLicenceException(R.text("licencemanager.invkey1"), R.text("licencemanager.pleasentervalidkey"));

            case "err_emaildontmatch":
                throw new InvalidLicenceException(R.text("licencemanager.invkey1"), R.text("licencemanager.keyothermail"));

            case "err_maxedregistrationcount":
                throw new InvalidLicenceException(R.text("licencemanager.invkey1"), R.text("licencemanager.maxuse"));

            case "err_noemail":
                throw new InvalidLicenceException(R.text("licencemanager.invemail1"), R.text("licencemanager.invemail2"));

            case "err_nokey":
                throw new InvalidLicenceException(R.text("licencemanager.invkey1"), R.text("licencemanager.pleasentervalidkey"));

            case "err_keyneedupgrade":
                throw new InvalidLicenceException(R.text("licencemanager.invkey1"), R.text("licencemanager.keyneedupgrade"));

            case "success_v2upgraded":
                return new RegistrationSuccess(true);

            case "success2":
                return new RegistrationSuccess(false);

            default:
                throw new Exception("Unexpected result from registration page.");
        }
    }


    @Override
    public String getLicenceStatusMsg()
    {
        // Starts with the product name and current code version, then adds either the licensee or
        // the trial text with its day count.
        String msg = R.text("global.soft_name") + " " + AppConfig.LATEST_CODE_VERSION.toString();

        if(isRegistered())
            msg += " - " + R.text("licencemanager.licencedto") + " " + getLicencedTo();
        else
            msg += " - " + getTrialModeMessage();

        return msg;
    }

    @Override
    public String getTrialModeMessage()
    {
        return R.text("licencemanager.trial") + " (" + getTrialDaysRemaining() + R.text("licencemanager.remaindays");
    }

    /**
     * Asks the web API to resend the registration key to the given email and returns at once. The
     * outcome arrives through the callbacks when the async call completes.
     */
    @Override
    public void resendKey(String email, ICallback<Boolean> resultCallback, Runnable errorCallback)
    {
        Map<String, String> params = new HashMap<String, String>();
        params.put("email", email);

        AppComponents.getHttpClient().callWebApiAsync("/resendRegKey", params, (rpcResponse) ->
        {
            JSonRPCResult response = ((JSonRPCResult)rpcResponse);
            // A successful RPC carries a JSON BooleanResult whose value is passed to
            // resultCallback. A failed call runs errorCallback with no details.
            if(response.isSuccess())
            {
                String json = response.getJson();
                BooleanResult result = JSon.fromJson(json, BooleanResult.class);
                resultCallback.call(result.getResult());
            }
            else
            {
                errorCallback.run();
            }
        });
    }
}
