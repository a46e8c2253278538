package kingdom.strategy.war.utils;

// AES of the texts that the app stores or sends (the mail, the version, the request key "sak"):
// the same cipher, key and hex form as Encryption.
public class MCrypt {

    public byte[] encrypt(String text) throws Exception {
        return Encryption.encrypt(Encryption.raw, text.getBytes("UTF-8"));
    }

    public byte[] decrypt(String hex) throws Exception {
        return Encryption.decrypt(Encryption.raw, Encryption.stringToHex(hex));
    }

    public static String bytesToHex(byte[] data) {
        return Encryption.hexToString(data);
    }
}
