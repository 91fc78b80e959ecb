package sdkserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jaltevia.core.ChannelInfo;
import com.jaltevia.core.StringTable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;

/**
 * Stand-in for the SDK server's pay endpoints: the product list (StringTable.paths[19]), the order
 * upload (StringTable.paths[14]), which checks each order's sign and decrypts it with the key pair
 * a test gave, and the pre-registration reward report, which checks its md5 sign with the
 * configured pre-registration key. State is kept here and cleared when a server starts.
 */
public final class PayRoutes {
    public static final String PRE_REGIST_PATH = "sdk/android/v1/registry/report.json";

    /** Products the list answers with: product id to goodsType ("1" is a subscription). */
    public static final Map<String, String> products = new LinkedHashMap<String, String>();
    /** The pay key pair, Base64: X.509 public key and PKCS#8 private key. */
    public static volatile String publicKey;
    public static volatile String privateKey;
    /** The result code an upload with a good sign gets. */
    public static volatile int orderResultCode;
    /** Uploaded orders whose sign held, decrypted. */
    public static final List<JSONObject> orders = new CopyOnWriteArrayList<JSONObject>();
    /** Pre-registration reports whose sign held. */
    public static final List<JsonObject> preRegistReports = new CopyOnWriteArrayList<JsonObject>();

    private PayRoutes() {
    }

    public static void register(SdkServer server) {
        products.clear();
        orders.clear();
        preRegistReports.clear();
        publicKey = null;
        privateKey = null;
        orderResultCode = 200;
        server.route(StringTable.paths[19], call -> {
            JSONArray list = new JSONArray();
            for (Map.Entry<String, String> product : products.entrySet()) {
                list.put(new JSONObject().put(StringTable.strings[294], product.getKey()).put("goodsType", product.getValue()));
            }
            return new JSONObject().put(StringTable.strings[213], 200).put(StringTable.strings[157], list);
        });
        server.route(StringTable.paths[14], call -> {
            JSONArray uploads = new JSONArray(call.form().get(StringTable.strings[44]));
            int code = orderResultCode;
            for (int i = 0; i < uploads.length(); i++) {
                JSONObject upload = uploads.getJSONObject(i);
                JSONObject order = new JSONObject(new String(decrypt(upload.getString(StringTable.strings[46])), StandardCharsets.UTF_8));
                if (!verify(signedText(order), upload.getString(StringTable.strings[57]))) {
                    code = 401;
                    continue;
                }
                orders.add(order);
            }
            return new JSONObject().put(StringTable.strings[54], code);
        });
        server.route(PRE_REGIST_PATH, call -> {
            JsonObject report = JsonParser.parseString(call.body).getAsJsonObject();
            String sign = report.remove("sign").getAsString();
            StringBuilder source = new StringBuilder();
            for (Map.Entry<String, JsonElement> entry : new TreeMap<String, JsonElement>(report.asMap()).entrySet()) {
                source.append(entry.getKey()).append(entry.getValue().getAsString());
            }
            source.append(ChannelInfo.getPreRegistKey());
            if (!md5(source.toString()).equalsIgnoreCase(sign)) {
                return new JSONObject().put(StringTable.strings[74], 401).put(StringTable.strings[214], "sign");
            }
            preRegistReports.add(report);
            return new JSONObject().put(StringTable.strings[74], 200).put(StringTable.strings[214], "");
        });
    }

    /** The text the app signs, rebuilt from the order's own fields in the app's format. */
    private static String signedText(JSONObject order) {
        return String.format(StringTable.strings[207], order.opt(StringTable.strings[62]), order.opt(StringTable.strings[35]),
                order.opt(StringTable.strings[47]), order.opt(StringTable.strings[41]), order.opt(StringTable.strings[31]),
                order.opt(StringTable.strings[32]), order.opt(StringTable.strings[42]), order.opt(StringTable.strings[21]),
                order.opt(StringTable.strings[49]), Double.valueOf(order.optString(StringTable.strings[14], "0")),
                order.opt(StringTable.strings[43]), order.opt(StringTable.strings[51]));
    }

    private static byte[] decrypt(String cipherText) throws Exception {
        PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getMimeDecoder().decode(privateKey)));
        int block = (((RSAPrivateKey) key).getModulus().bitLength() + 7) / 8;
        byte[] data = Base64.getMimeDecoder().decode(cipherText);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int offset = 0; offset < data.length; offset += block) {
            out.write(cipher.doFinal(data, offset, Math.min(block, data.length - offset)));
        }
        return out.toByteArray();
    }

    private static boolean verify(String text, String sign) throws Exception {
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getMimeDecoder().decode(publicKey)));
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initVerify(key);
        signature.update(text.getBytes(StandardCharsets.UTF_8));
        return signature.verify(Base64.getMimeDecoder().decode(sign));
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }
}
