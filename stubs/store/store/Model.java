package store;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** The stand-in store's in-memory records: sessions, accounts, cart lines and orders. */
final class Model {

    private Model() {
    }

    /** A session (SID): it owns the cart and may be bound to an account. */
    static final class Session {
        final String id;
        Account account;
        final List<Line> lines = new ArrayList<>();
        final List<String> voucherIds = new ArrayList<>();
        final Set<String> wishlist = new LinkedHashSet<>();
        String shippingCode;
        /** Order placed from this session since the last checkout, reported by appCheckOrderStatus. */
        String placedOrderId;

        Session(String id) {
            this.id = id;
        }
    }

    /** A customer with a password, or a guest known by e-mail alone. */
    static final class Account {
        String id;
        String firstname = "";
        String lastname = "";
        String email;
        String password;
        boolean guest;
        String sellerId;
        /** The session_data token handed out at login; null when logged out. */
        String token;
        /** The session most recently used by this account (the payment page finds the cart through it). */
        String sid;
        final List<JsonObject> addresses = new ArrayList<>();
        final Set<String> wishlist = new LinkedHashSet<>();
    }

    /** One cart line: a product with its chosen options. */
    static final class Line {
        String id;
        String productId;
        int qty;
        /** id_product_attribute entries as sent ({id, value[, qty]}). */
        JsonArray attributes = new JsonArray();
        /** custom_options entries as sent ({id, qty, value}). */
        JsonArray customs = new JsonArray();
    }

    /** A placed order: a snapshot of the cart answer at payment time. */
    static final class Order {
        String id;
        String number;
        String accountId;
        String date;
        String status;
        JsonArray products;
        JsonArray totals;
        String total;
        JsonObject address;
        String shippingName;
    }
}
