/*
 * Builds the POST requests of this protocol family as JSON bodies, RSA-encrypting the body with a
 * shared public key and decrypting the reply with that same key. Subclasses supply the message
 * type, URL and fields through fillParams. getCustomBody serializes them, getCustomHeaders sends
 * Msg, Id and V, and parseNetworkResponse records status, Msg and V before turning the body into a
 * String. The key and encrypt version are static, so every instance shares them. Both directions
 * stay plain whenever config disables encryption or the version is "0".
 */
package com.zalveno.appbase.prj.upm.protocol;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.zalveno.appbase.prj.Protocol;
import com.zalveno.appbase.utils.Log;
import com.zalveno.appbase.utils.Preference;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONObject;

public abstract class ProtocolBase extends Protocol {

    protected IUpmProtocolConfig config;

    /**
     * Parses key as an X.509-encoded RSA public key and runs buffer through block-wise PKCS#1
     * decryption. Parse and cipher failures are thrown to the caller.
     */
    public byte[] decrypt(byte[] buffer, byte[] key)
            throws InvalidKeyException, NoSuchAlgorithmException,
            InvalidKeySpecException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        RSAPublicKey publicKey = parsePublicKey(key);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, publicKey);
        return doRsaBlocks(cipher, buffer, Cipher.DECRYPT_MODE,
                publicKey);
    }

    /**
     * Same key handling as decrypt. Each input chunk becomes one modulus-sized output block.
     */
    public byte[] encrypt(byte[] buffer, byte[] key)
            throws InvalidKeyException, NoSuchAlgorithmException,
            InvalidKeySpecException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        RSAPublicKey publicKey = parsePublicKey(key);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        return doRsaBlocks(cipher, buffer, Cipher.ENCRYPT_MODE,
                publicKey);
    }

    private RSAPublicKey parsePublicKey(byte[] pubKey)
            throws NoSuchAlgorithmException, InvalidKeySpecException {
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        return (RSAPublicKey) keyFactory
                .generatePublic(new X509EncodedKeySpec(pubKey));
    }

    // RSA works on one key-sized block at a time; when encrypting,
    // PKCS#1 padding takes 11 bytes of every block
    private byte[] doRsaBlocks(Cipher cipher, byte[] content, int mode,
                               RSAPublicKey publicKey) throws BadPaddingException,
            IllegalBlockSizeException {
        byte[] tmpBuffer = new byte[0];
        // The block size comes from the modulus: a 1024-bit key gives 128 bytes when decrypting,
        // or 117 when encrypting after the 11 bytes of padding are taken off.
        int blockSize = publicKey.getModulus().bitLength() / 8;
        byte[] blockBuffer;

        if (mode == Cipher.ENCRYPT_MODE) {
            blockSize -= 11;
        }

        // The first buffer is min(blockSize, content.length), so short input is handled as a
        // single block.
        blockBuffer = new byte[blockSize < content.length ? blockSize
                : content.length];

        // j is the index of the first byte of the current block, so i - j is the offset inside
        // blockBuffer.
        int j = 0;
        for (int i = 0; i < content.length; i++) {
            // At each boundary the filled block goes through doFinal and is appended, and the next
            // buffer shrinks to the remainder if fewer than blockSize bytes are left. Example:
            // encrypting 250 bytes with blockSize 117 gives chunks 0-116, 117-233 and 234-249 (16
            // bytes), producing 3 × 128 = 384 output bytes.
            if (i > 0 && i % blockSize == 0) {
                blockBuffer = cipher.doFinal(blockBuffer);
                tmpBuffer = concat(tmpBuffer, blockBuffer);

                if (i + blockSize > content.length) {
                    blockBuffer = new byte[content.length - i];
                } else {
                    blockBuffer = new byte[blockSize];
                }
                j = i;
            }
            blockBuffer[i - j] = content[i];
        }
        // The last block is always processed, so empty content sends a zero-length block to
        // doFinal.
        blockBuffer = cipher.doFinal(blockBuffer);

        return concat(tmpBuffer, blockBuffer);
    }

    /**
     * Returns a new array holding a followed by b, and leaves both inputs unchanged.
     */
    private byte[] concat(byte[] a, byte[] b) {
        byte[] c = new byte[a.length + b.length];
        for (int i = 0; i < a.length; ++i) {
            c[i] = a[i];
        }
        for (int i = 0; i < b.length; ++i) {
            c[a.length + i] = b[i];
        }
        return c;
    }

    /**
     * The Msg header of the most recently parsed response.
     */
    private String message;

    /**
     * Returns the V header of the last response, or null before any response or when that header
     * is absent.
     */
    public String getVersion() {
        return version;
    }

    private String version;

    /**
     * While this is "0", bodies and replies are plain until a version is saved or reloaded from
     * preferences.
     */
    private static String encryptVersion = "0";

    /**
     * Decoded key bytes shared by all instances, and null until saved or reloaded.
     */
    private static byte[] publicKey;



    /**
     * Writes to preferences and to the static field together, so instances already built use the
     * new version on their next body or parse.
     */
    public static void saveEncryptVersion(Context context, String version) {
        Preference preference = new Preference(context, "Prefs_UPM");
        preference.putString("Prefs_Key_EncryptV", version);
        encryptVersion = version;
    }


    /**
     * The Base64 text is stored before it is decoded, so the preference keeps the string even if
     * decoding throws.
     */
    @SuppressLint("NewApi")
    public static void savePublicKey(Context context, String key) {
        Preference preference = new Preference(context, "Prefs_UPM");
        preference.putString("Prefs_Key_PublicKey", key);
        publicKey = Base64.decode(key, Base64.DEFAULT);
    }


    @SuppressLint("NewApi")
    public ProtocolBase(Context context, IUpmProtocolConfig config) {
        super(context);
        this.config = config;

        // Preferences are reloaded only while no key is in memory, and only when both the key and
        // the version are non-empty, so the two are never loaded separately.
        if (publicKey == null) {
            Preference preference = new Preference(context, "Prefs_UPM");
            String pk_base64 = preference.getString("Prefs_Key_PublicKey");
            String enV = preference.getString("Prefs_Key_EncryptV");
            if (!TextUtils.isEmpty(pk_base64) && !TextUtils.isEmpty(enV)) {
                publicKey = Base64.decode(pk_base64,
                        Base64.DEFAULT);
                encryptVersion = enV;
            }
        }
    }

    /**
     * A fixed value, sent as the Id header.
     */
    protected String getId() {
        return "1000";
    }

    /**
     * Subclasses may override this; Register pins it to "0".
     */
    protected String getEncryptVersion() {
        return encryptVersion;
    }

    protected abstract String getMessageType();

    protected abstract void fillParams(JSONObject json);

    @SuppressLint("NewApi")
    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {

        // Status and headers are recorded before the body is decoded.
        statusCode = response.statusCode;
        message = response.headers.get("Msg");
        version = response.headers.get("V");
        String str = null;
        try {
            // This is the same test getCustomBody uses, so the reply is read the same way the
            // request was written.
            if (config.isEncryptionDisabled() || "0".equalsIgnoreCase(getEncryptVersion())) {
                str = new String(response.data, getParamsEncoding());
            } else {
                byte[] data = null;
                try {
                    data = decrypt(response.data, publicKey);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                str = new String(data, getParamsEncoding());
            }
        } catch (UnsupportedEncodingException e) {
            str = new String(response.data);
        }
        return Response.success(str, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    public byte[] getCustomBody() {
        byte[] data = null;
        JSONObject json = new JSONObject();
        fillParams(json);
        Log.print("Request", getMessageType());
        // Plain JSON is encoded with the platform default charset.
        if (config.isEncryptionDisabled() || "0".equalsIgnoreCase(getEncryptVersion())) {
            data = json.toString().getBytes();
        } else {
            // If encryption throws, the stack trace is printed and the body returned is null.
            try {
                data = encrypt(json.toString().getBytes(), publicKey);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    @Override
    public Map<String, String> getCustomHeaders() {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Msg", getMessageType());
        headers.put("Id", getId());
        // Tells the server how the body was encoded: "0" when encryption is disabled, otherwise
        // the current or overridden encrypt version.
        headers.put("V", config.isEncryptionDisabled() ? "0" : getEncryptVersion());
        return headers;
    }

    @Override
    public Map<String, String> getRequestParams() {
        return null;
    }

    @Override
    public String getBodyContentType() {
        return "application/json";
    }

    @Override
    public int getRequestType() {
        // The parameters travel as the JSON body, so every request is posted.
        return Method.POST;
    }

    @Override
    public int getMaxRetries() {
        return 0;
    }

    @Override
    public int getBackoffMultiplier() {
        return 1;
    }
}
