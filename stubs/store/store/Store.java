package store;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import store.Model.Account;
import store.Model.Line;
import store.Model.Order;
import store.Model.Session;

/**
 * The stand-in store's state and its mobile API methods. Every answer is computed from the seed
 * catalog and the in-memory sessions, accounts, carts, addresses, wishlists, reviews and orders.
 * Callers synchronise on this object (every public method is synchronized).
 */
final class Store {

    private final JsonObject seed;
    private String url = "";
    private final long startMillis = System.currentTimeMillis();

    private final Map<String, JsonObject> products = new LinkedHashMap<>();
    private final Map<String, JsonObject> categories = new LinkedHashMap<>();
    private final Map<String, List<String>> childrenOf = new HashMap<>();
    private final Map<String, JsonObject> sellers = new LinkedHashMap<>();
    private final Map<String, JsonObject> vouchers = new LinkedHashMap<>();
    private final Map<String, JsonObject> shipping = new LinkedHashMap<>();
    private final Map<String, JsonObject> countries = new LinkedHashMap<>();
    private final Map<String, JsonObject> currencies = new LinkedHashMap<>();
    private final Map<String, JsonObject> languages = new LinkedHashMap<>();

    /**
     * Sessions, accounts, carts, reviews, orders and pending payments live only in these in-memory
     * collections and are lost with this object, where a real store keeps them in its database.
     */
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final List<JsonObject> reviews = new ArrayList<>();
    private final List<JsonObject> sellerReviews = new ArrayList<>();
    private final List<Order> orders = new ArrayList<>();
    private final Map<String, String[]> payments = new HashMap<>();
    private int nextId = 100;

    Store(JsonObject seed) {
        this.seed = seed;
        for (JsonElement e : seed.getAsJsonArray("products")) {
            products.put(s(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        }
        indexCategories(seed.getAsJsonArray("categories"), null);
        index(sellers, "sellers", "seller_id");
        index(vouchers, "vouchers", "id");
        index(shipping, "shipping_methods", "code");
        index(countries, "countries", "id");
        index(currencies, "currencies", "id_currency");
        index(languages, "languages", "iso_code");
        for (JsonElement e : seed.getAsJsonArray("reviews")) {
            reviews.add(e.getAsJsonObject().deepCopy());
        }
        for (JsonElement e : seed.getAsJsonArray("seller_reviews")) {
            sellerReviews.add(e.getAsJsonObject().deepCopy());
        }
        for (JsonElement e : seed.getAsJsonArray("customers")) {
            JsonObject c = e.getAsJsonObject();
            Account a = new Account();
            a.id = s(c, "id");
            a.firstname = s(c, "firstname");
            a.lastname = s(c, "lastname");
            a.email = s(c, "email");
            a.password = s(c, "password");
            a.sellerId = "1".equals(s(c, "is_seller")) ? s(c, "seller_id") : null;
            for (JsonElement ad : c.getAsJsonArray("addresses")) {
                JsonObject copy = ad.getAsJsonObject().deepCopy();
                copy.addProperty("id_shipping_address", newId());
                a.addresses.add(copy);
            }
            accounts.put(a.id, a);
        }
    }

    synchronized void setUrl(String url) {
        this.url = url;
    }

    private void index(Map<String, JsonObject> map, String key, String idKey) {
        for (JsonElement e : seed.getAsJsonArray(key)) {
            map.put(s(e.getAsJsonObject(), idKey), e.getAsJsonObject());
        }
    }

    private void indexCategories(JsonArray list, String parent) {
        if (list == null) {
            return;
        }
        List<String> ids = new ArrayList<>();
        for (JsonElement e : list) {
            JsonObject c = e.getAsJsonObject();
            categories.put(s(c, "id"), c);
            ids.add(s(c, "id"));
            indexCategories(c.getAsJsonArray("children"), s(c, "id"));
        }
        childrenOf.put(parent == null ? "" : parent, ids);
    }

    private String newId() {
        return String.valueOf(nextId++);
    }

    // ---------------------------------------------------------------- request context

    /** One API request: its parameters, session, account, currency and language. */
    private final class Ctx {
        final Map<String, String> p;
        final Session s;
        Account a;
        final JsonObject cur;
        final String lang;

        Ctx(Map<String, String> p) {
            this.p = p;
            String sid = p("SID");
            if (sid.isEmpty()) {
                JsonObject payload = json(p.get("cart_products"));
                sid = payload == null ? "" : s(payload, "session_id");
            }
            if (sid.isEmpty()) {
                sid = UUID.randomUUID().toString().replace("-", "").substring(0, 20);
            }
            Session session = sessions.get(sid);
            if (session == null) {
                session = new Session(sid);
                sessions.put(sid, session);
            }
            s = session;
            String token = p("session_data");
            if (!token.isEmpty()) {
                for (Account acc : accounts.values()) {
                    if (token.equals(acc.token)) {
                        s.account = acc;
                    }
                }
            }
            a = s.account;
            if (a == null) {
                Account byMail = findAccount(p("email", "customer_email", "user_email"));
                if (byMail != null && byMail.guest) {
                    a = byMail;
                    s.account = byMail;
                }
            }
            if (a != null) {
                a.sid = s.id;
            }
            JsonObject c = currencies.get(p("id_currency"));
            if (c == null) {
                for (JsonObject x : currencies.values()) {
                    if (s(x, "currency_code").equalsIgnoreCase(p("currency_code"))) {
                        c = x;
                    }
                }
            }
            cur = c != null ? c : currencies.get(s(seed, "default_currency"));
            String l = p("iso_code");
            lang = languages.containsKey(l) ? l : s(seed, "default_language");
        }

        String p(String... names) {
            for (String n : names) {
                String v = p.get(n);
                if (v != null && !v.trim().isEmpty()) {
                    return v.trim();
                }
            }
            return "";
        }

        boolean loggedIn() {
            return a != null && !a.guest;
        }

        Set<String> wishlist() {
            return loggedIn() ? a.wishlist : s.wishlist;
        }

        String money(double v) {
            double rate = cur.get("rate").getAsDouble();
            return s(cur, "symbol") + String.format(Locale.US, "%.2f", v * rate);
        }
    }

    private Account findAccount(String email) {
        if (email == null || email.isEmpty()) {
            return null;
        }
        for (Account acc : accounts.values()) {
            if (acc.email.equalsIgnoreCase(email)) {
                return acc;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- dispatch

    synchronized JsonObject api(String method, Map<String, String> params) {
        Ctx c = new Ctx(params);
        JsonObject r;
        switch (method == null ? "" : method) {
            case "appGetHome": r = home(c); break;
            case "appGetConfig": r = seed.getAsJsonObject("config").deepCopy(); break;
            case "appGetTranslations": r = translations(c); break;
            case "appGetProductDetails": r = productDetails(c); break;
            case "appAddToCart": r = addToCart(c); break;
            case "appGetProductReviews": r = productReviews(c); break;
            case "appSaveProductReview": r = saveProductReview(c); break;
            case "appSaveSellerReview": r = saveSellerReview(c); break;
            case "appGetWishlist": r = wishlistAnswer(c); break;
            case "appAddToWishlist": r = changeWishlist(c, true); break;
            case "appRemoveWishlist": r = changeWishlist(c, false); break;
            case "appGetCartDetails": r = cartDetails(c); break;
            case "appUpdateCartQuantity": r = updateQuantity(c, false); break;
            case "appRemoveProduct": r = updateQuantity(c, true); break;
            case "appApplyVoucher": r = applyVoucher(c); break;
            case "appRemoveVoucher": r = removeVoucher(c); break;
            case "appLogin": r = login(c); break;
            case "appRegisterUser": r = register(c); break;
            case "appGuestRegistration": r = guest(c); break;
            case "appLogout": r = logout(c); break;
            case "appGetCustomerAddress": r = addresses(c); break;
            case "appGetAddressForm": r = addressForm(c); break;
            case "appGetRegions": r = regions(c); break;
            case "appAddAddress": r = saveAddress(c, false); break;
            case "appUpdateAddress": r = saveAddress(c, true); break;
            case "appCheckout": r = checkout(c); break;
            case "appSetShippingMethod": r = setShipping(c); break;
            case "appCheckOrderStatus": r = orderStatus(c); break;
            case "appGetOrders": r = ordersAnswer(c); break;
            case "appGetCategoryDetails": r = categoryDetails(c); break;
            case "appGetFilters": r = filters(c); break;
            case "appGetSellers": r = sellersAnswer(); break;
            case "appGetSellerProducts": r = sellerProducts(c); break;
            default:
                r = status(false, "Unknown method " + method);
        }
        r.addProperty("install_module", "");
        if (!r.has("SID")) {
            r.addProperty("SID", c.s.id);
        }
        return r;
    }

    // ---------------------------------------------------------------- home, config, texts

    private JsonObject home(Ctx c) {
        JsonObject r = new JsonObject();
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("theme").entrySet()) {
            r.add(e.getKey(), e.getValue());
        }
        JsonObject flags = seed.getAsJsonObject("flags");
        for (String k : new String[]{"is_tab_bar_enabled", "add_to_cart_redirect", "display_logo_on_title_bar",
                "wishlist_active", "contact_us_available", "is_marketplace", "is_seller_registration_enabled"}) {
            r.addProperty(k, s(flags, k));
        }
        r.addProperty("title_bar_logo_url", image("logo", s(seed.getAsJsonObject("theme"), "app_theme_color")));
        r.addProperty("contact_us_link", url + "/contact");
        r.addProperty("is_customer_seller", c.loggedIn() && c.a.sellerId != null ? "1" : "0");
        r.addProperty("cart_count", cartCount(c.s));
        r.add("menu_categories", menuCategories(childrenOf.get(""), 1));

        JsonObject sw = seed.getAsJsonObject("spin_win");
        JsonObject spin = new JsonObject();
        spin.addProperty("is_spin_win_enabled", sw.get("enabled").getAsBoolean());
        spin.addProperty("wheel_display_interval", s(sw, "wheel_display_interval"));
        spin.addProperty("maximum_display_frequency", s(sw, "maximum_display_frequency"));
        r.add("spin_win", spin);

        JsonArray cms = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("cms")) {
            JsonObject link = new JsonObject();
            link.addProperty("name", s(e.getAsJsonObject(), "name"));
            link.addProperty("link", url + "/cms/" + s(e.getAsJsonObject(), "slug"));
            cms.add(link);
        }
        r.add("cms_links", cms);

        JsonObject langs = new JsonObject();
        JsonArray langList = new JsonArray();
        for (JsonObject l : languages.values()) {
            JsonObject o = new JsonObject();
            for (String k : new String[]{"id_lang", "iso_code", "name", "id_shop"}) {
                o.addProperty(k, s(l, k));
            }
            langList.add(o);
        }
        JsonObject defLang = languages.get(s(seed, "default_language"));
        langs.add("lang_list", langList);
        langs.addProperty("default_lang", s(defLang, "iso_code"));
        langs.addProperty("default_lang_id", s(defLang, "id_lang"));
        langs.addProperty("default_id_shop", s(defLang, "id_shop"));
        r.add("languages", langs);

        JsonObject curs = new JsonObject();
        JsonArray curList = new JsonArray();
        for (JsonObject x : currencies.values()) {
            JsonObject o = new JsonObject();
            for (String k : new String[]{"id_currency", "currency_code", "name", "symbol"}) {
                o.addProperty(k, s(x, k));
            }
            curList.add(o);
        }
        JsonObject defCur = currencies.get(s(seed, "default_currency"));
        curs.add("currencies", curList);
        curs.addProperty("default_currency_id", s(defCur, "id_currency"));
        curs.addProperty("default_currency_code", s(defCur, "currency_code"));
        r.add("currencies", curs);

        JsonArray elements = new JsonArray();
        long elapsed = (System.currentTimeMillis() - startMillis) / 1000;
        for (JsonElement e : seed.getAsJsonArray("home")) {
            JsonObject el = e.getAsJsonObject();
            String type = s(el, "element_type");
            JsonArray data = new JsonArray();
            if (type.startsWith("products_")) {
                for (JsonElement id : el.getAsJsonArray("product_ids")) {
                    data.add(card(c, products.get(id.getAsString())));
                }
            } else if (type.equals("categories_top")) {
                for (JsonElement id : el.getAsJsonArray("category_ids")) {
                    JsonObject cat = categories.get(id.getAsString());
                    JsonObject o = new JsonObject();
                    o.addProperty("id", s(cat, "id"));
                    o.addProperty("name", s(cat, "name"));
                    o.addProperty("src", image("category-" + s(cat, "id"), s(cat, "color")));
                    o.addProperty("image_url", image("category-" + s(cat, "id"), s(cat, "color")));
                    o.addProperty("image_content_mode", "scaleAspectFill");
                    o.addProperty("click_target", "category");
                    o.addProperty("target_id", s(cat, "id"));
                    data.add(o);
                }
            } else {
                int i = 0;
                for (JsonElement b : el.getAsJsonArray("data")) {
                    JsonObject bo = b.getAsJsonObject();
                    JsonObject o = new JsonObject();
                    o.addProperty("src", image("banner-" + (i++), s(bo, "color")));
                    o.addProperty("image_content_mode", "scaleAspectFill");
                    o.addProperty("click_target", s(bo, "click_target"));
                    o.addProperty("target_id", s(bo, "target_id"));
                    if (bo.has("heading")) {
                        o.addProperty("heading", s(bo, "heading"));
                    }
                    if (bo.has("upto_time")) {
                        long left = bo.get("upto_time").getAsLong() - elapsed;
                        if (left <= 0) {
                            continue;
                        }
                        o.addProperty("upto_time", String.valueOf(left));
                        o.addProperty("timer_text_color", s(bo, "timer_text_color"));
                        o.addProperty("timer_background_color", s(bo, "timer_background_color"));
                    }
                    data.add(o);
                }
                if (data.size() == 0) {
                    continue;
                }
            }
            JsonObject out = new JsonObject();
            out.addProperty("element_type", type);
            out.addProperty("heading", s(el, "heading"));
            out.add("data", data);
            elements.add(out);
        }
        r.add("elements", elements);
        return r;
    }

    private JsonArray menuCategories(List<String> ids, int level) {
        String[] childKey = {null, "second_children", "third_children", "fourth_children", null};
        JsonArray arr = new JsonArray();
        if (ids == null) {
            return arr;
        }
        for (String id : ids) {
            JsonObject cat = categories.get(id);
            JsonObject o = new JsonObject();
            o.addProperty("id", id);
            o.addProperty("name", s(cat, "name"));
            o.addProperty("image_url", image("category-" + id, s(cat, "color")));
            if (level < 4) {
                o.add(childKey[level], menuCategories(childrenOf.get(id), level + 1));
            }
            arr.add(o);
        }
        return arr;
    }

    private JsonObject translations(Ctx c) {
        JsonObject r = new JsonObject();
        JsonArray record = new JsonArray();
        for (JsonObject l : languages.values()) {
            JsonObject o = new JsonObject();
            o.addProperty("iso_code", s(l, "iso_code"));
            o.addProperty("timestamp", s(l, "timestamp"));
            record.add(o);
        }
        JsonArray texts = new JsonArray();
        if (!c.p("all_app_texts").isEmpty()) {
            for (Map.Entry<String, JsonElement> e : languages.get(c.lang).getAsJsonObject("texts").entrySet()) {
                JsonObject o = new JsonObject();
                o.addProperty("iso_code", c.lang);
                o.addProperty("name", e.getKey());
                o.addProperty("value", e.getValue().getAsString());
                texts.add(o);
            }
        }
        r.add("translated_texts", texts);
        r.add("languages_record", record);
        return r;
    }

    // ---------------------------------------------------------------- catalog

    private double price(JsonObject p) {
        return p.get("price").getAsDouble();
    }

    private boolean discounted(JsonObject p) {
        return p.has("discount_price") && !p.get("discount_price").isJsonNull();
    }

    private double effective(JsonObject p) {
        return discounted(p) ? p.get("discount_price").getAsDouble() : price(p);
    }

    private String percent(JsonObject p) {
        return discounted(p) ? String.valueOf(Math.round((price(p) - effective(p)) * 100 / price(p))) : "";
    }

    private String productImage(JsonObject p, int i) {
        JsonArray colors = p.getAsJsonArray("colors");
        return image("product-" + s(p, "id") + "-" + i, colors.get(Math.min(i, colors.size() - 1)).getAsString());
    }

    private List<JsonObject> reviewsOf(String productId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject r : reviews) {
            if (productId.equals(s(r, "product_id"))) {
                list.add(r);
            }
        }
        return list;
    }

    private String average(List<JsonObject> list, String key) {
        if (list.isEmpty()) {
            return "";
        }
        double sum = 0;
        for (JsonObject r : list) {
            sum += Double.parseDouble(s(r, key));
        }
        return String.format(Locale.US, "%.1f", sum / list.size());
    }

    private int stock(JsonObject p) {
        return p.get("quantity").getAsInt();
    }

    private boolean hasOptions(JsonObject p) {
        return p.has("options") || p.has("custom_options") || p.has("grouped");
    }

    /** A product card (home Products model). */
    private JsonObject card(Ctx c, JsonObject p) {
        JsonObject o = new JsonObject();
        o.addProperty("id", s(p, "id"));
        o.addProperty("src", productImage(p, 0));
        o.addProperty("name", s(p, "name"));
        o.addProperty("price", c.money(price(p)));
        o.addProperty("discount_price", discounted(p) ? c.money(effective(p)) : "");
        o.addProperty("discount_percentage", percent(p));
        o.addProperty("new_products", s(p, "new"));
        o.addProperty("on_sale_products", s(p, "on_sale"));
        o.addProperty("available_for_order", stock(p) > 0 ? "1" : "0");
        o.addProperty("show_price", "1");
        o.addProperty("is_in_wishlist", c.wishlist().contains(s(p, "id")) ? "true" : "false");
        o.addProperty("image_content_mode", "scaleAspectFill");
        o.addProperty("has_attributes", hasOptions(p) ? "1" : "0");
        o.addProperty("cart_quantity", cartQuantity(c.s, s(p, "id")));
        List<JsonObject> rv = reviewsOf(s(p, "id"));
        o.addProperty("averagecomments", average(rv, "grade"));
        o.addProperty("number_of_reviews", rv.size());
        return o;
    }

    private JsonArray optionsJson(Ctx c, JsonArray options) {
        JsonArray arr = new JsonArray();
        if (options == null) {
            return arr;
        }
        for (JsonElement e : options) {
            JsonObject op = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.addProperty("id", s(op, "id"));
            o.addProperty("title", s(op, "title"));
            o.addProperty("type", s(op, "type"));
            o.addProperty("required", s(op, "required"));
            JsonArray items = new JsonArray();
            if (op.has("items")) {
                for (JsonElement ie : op.getAsJsonArray("items")) {
                    JsonObject it = ie.getAsJsonObject();
                    JsonObject io = new JsonObject();
                    io.addProperty("id", s(it, "id"));
                    io.addProperty("value", s(it, "value"));
                    io.addProperty("price", c.money(it.get("price").getAsDouble()));
                    io.addProperty("hex_value", s(it, "hex_value"));
                    io.addProperty("is_selected", false);
                    io.addProperty("selected_value", "");
                    items.add(io);
                }
            }
            o.add("items", items);
            if (op.has("price")) {
                o.addProperty("price", c.money(op.get("price").getAsDouble()));
            }
            arr.add(o);
        }
        return arr;
    }

    private JsonObject productDetails(Ctx c) {
        JsonObject p = products.get(c.p("product_id"));
        if (p == null) {
            return status(false, "Product not found");
        }
        String id = s(p, "id");
        JsonObject o = new JsonObject();
        o.addProperty("id_product", id);
        o.addProperty("name", s(p, "name"));
        o.addProperty("price", c.money(price(p)));
        o.addProperty("discount_price", discounted(p) ? c.money(effective(p)) : "");
        o.addProperty("discount_percentage", percent(p));
        o.addProperty("quantity", String.valueOf(stock(p)));
        o.addProperty("minimal_quantity", s(p, "minimal_quantity"));
        o.addProperty("allow_out_of_stock", "0");
        o.addProperty("available_for_order", stock(p) > 0 ? "1" : "0");
        o.addProperty("show_price", "1");
        o.addProperty("new_products", s(p, "new"));
        o.addProperty("on_sale_products", s(p, "on_sale"));
        o.addProperty("is_in_wishlist", c.wishlist().contains(id) ? "true" : "false");
        o.addProperty("product_url", url + "/product/" + id);
        List<JsonObject> rv = reviewsOf(id);
        o.addProperty("number_of_reviews", String.valueOf(rv.size()));
        o.addProperty("averagecomments", average(rv, "grade"));
        o.addProperty("display_read_reviews", "1");
        o.addProperty("display_write_reviews", "1");
        o.addProperty("short_description", s(p, "short_description"));
        o.addProperty("description", s(p, "description"));
        JsonArray images = new JsonArray();
        for (int i = 0; i < p.getAsJsonArray("colors").size(); i++) {
            JsonObject img = new JsonObject();
            img.addProperty("src", productImage(p, i));
            images.add(img);
        }
        o.add("images", images);
        o.add("options", optionsJson(c, p.getAsJsonArray("options")));
        o.add("custom_options", optionsJson(c, p.getAsJsonArray("custom_options")));
        o.add("product_info", p.getAsJsonArray("info").deepCopy());
        JsonObject seller = sellers.get(s(p, "seller_id"));
        JsonArray sellerInfo = new JsonArray();
        if (seller != null) {
            JsonObject so = new JsonObject();
            so.addProperty("name", s(seller, "name"));
            so.addProperty("rating", sellerRating(s(seller, "seller_id")));
            so.addProperty("seller_id", s(seller, "seller_id"));
            so.addProperty("is_write_review_enabled", s(seller, "is_write_review_enabled"));
            sellerInfo.add(so);
        }
        o.add("seller_info", sellerInfo);
        boolean grouped = p.has("grouped");
        o.addProperty("is_grouped_product", grouped ? "1" : "0");
        JsonArray groupedArr = new JsonArray();
        if (grouped) {
            for (JsonElement g : p.getAsJsonArray("grouped")) {
                JsonObject child = products.get(g.getAsString());
                JsonObject go = new JsonObject();
                go.addProperty("product_id", s(child, "id"));
                go.addProperty("title", s(child, "name"));
                go.addProperty("price", c.money(price(child)));
                go.addProperty("images", productImage(child, 0));
                go.addProperty("discount_price", discounted(child) ? c.money(effective(child)) : "");
                go.addProperty("discount_percentage", percent(child));
                go.addProperty("quantity", "0");
                groupedArr.add(go);
            }
        }
        o.add("grouped_products", groupedArr);
        o.addProperty("product_type", grouped ? "grouped" : "simple");
        o.addProperty("has_attributes", hasOptions(p) ? "1" : "0");
        o.addProperty("cart_quantity", cartQuantity(c.s, id));
        JsonObject related = new JsonObject();
        JsonArray relItems = new JsonArray();
        for (JsonElement rid : p.getAsJsonArray("related")) {
            JsonObject card = card(c, products.get(rid.getAsString()));
            card.addProperty("out_of_stock", stock(products.get(rid.getAsString())) > 0 ? "0" : "1");
            relItems.add(card);
        }
        related.addProperty("has_related_products", relItems.size() > 0 ? "1" : "0");
        related.add("related_products_items", relItems);
        o.add("related_products", related);
        JsonObject r = new JsonObject();
        r.add("product", o);
        return r;
    }

    private JsonObject productReviews(Ctx c) {
        JsonArray list = new JsonArray();
        for (JsonObject rv : reviewsOf(c.p("product_id"))) {
            JsonObject o = new JsonObject();
            for (String k : new String[]{"content", "date_add", "customer_name", "grade", "title"}) {
                o.addProperty(k, s(rv, k));
            }
            o.addProperty("total_advice", "0");
            o.addProperty("total_useful", "0");
            list.add(o);
        }
        JsonObject comments = new JsonObject();
        comments.add("comments", list);
        JsonObject r = new JsonObject();
        r.add("reviews", comments);
        return r;
    }

    private JsonObject saveProductReview(Ctx c) {
        String pid = c.p("product_id");
        if (!products.containsKey(pid)) {
            return status(false, "Product not found");
        }
        double rating = number(c.p("rating"));
        if (c.p("title").isEmpty() || c.p("content").isEmpty() || c.p("customer_name").isEmpty()
                || rating < 1 || rating > 5) {
            return status(false, "Please fill in every field and give a rating");
        }
        JsonObject rv = new JsonObject();
        rv.addProperty("product_id", pid);
        rv.addProperty("title", c.p("title"));
        rv.addProperty("content", c.p("content"));
        rv.addProperty("customer_name", c.p("customer_name"));
        rv.addProperty("grade", String.valueOf((int) Math.round(rating)));
        rv.addProperty("date_add", today());
        reviews.add(rv);
        return status(true, "Thank you for your review");
    }

    private String sellerRating(String sellerId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject r : sellerReviews) {
            if (sellerId.equals(s(r, "seller_id"))) {
                list.add(r);
            }
        }
        String avg = average(list, "rating");
        return avg.isEmpty() ? "0" : avg;
    }

    private JsonObject saveSellerReview(Ctx c) {
        String sid = c.p("seller_id");
        if (!sellers.containsKey(sid)) {
            return status(false, "Seller not found");
        }
        double rating = number(c.p("rating"));
        if (c.p("title").isEmpty() || c.p("text").isEmpty() || rating < 1 || rating > 5) {
            return status(false, "Please fill in every field and give a rating");
        }
        JsonObject rv = new JsonObject();
        rv.addProperty("seller_id", sid);
        rv.addProperty("title", c.p("title"));
        rv.addProperty("text", c.p("text"));
        rv.addProperty("rating", String.format(Locale.US, "%.1f", rating));
        rv.addProperty("commented_by", c.loggedIn() ? c.a.firstname : "Guest");
        rv.addProperty("comment_date", today());
        sellerReviews.add(rv);
        return status(true, "Thank you for your review");
    }

    private JsonArray sellerComments(String sellerId) {
        JsonArray arr = new JsonArray();
        int i = 1;
        for (JsonObject r : sellerReviews) {
            if (sellerId.equals(s(r, "seller_id"))) {
                JsonObject o = new JsonObject();
                o.addProperty("id", String.valueOf(i++));
                for (String k : new String[]{"title", "text", "rating", "commented_by", "comment_date"}) {
                    o.addProperty(k, s(r, k));
                }
                arr.add(o);
            }
        }
        return arr;
    }

    // ---------------------------------------------------------------- wishlist

    private JsonObject wishlistAnswer(Ctx c) {
        JsonArray arr = new JsonArray();
        for (String id : c.wishlist()) {
            arr.add(card(c, products.get(id)));
        }
        JsonObject r = new JsonObject();
        r.addProperty("status", "success");
        r.add("wishlist_products", arr);
        return r;
    }

    private JsonObject changeWishlist(Ctx c, boolean add) {
        String pid = c.p("product_id");
        if (!products.containsKey(pid)) {
            return status(false, "Product not found");
        }
        JsonObject r;
        if (add) {
            r = c.wishlist().add(pid) ? status(true, "Added to your wishlist")
                    : status(false, "This product is already in your wishlist");
        } else {
            r = c.wishlist().remove(pid) ? status(true, "Removed from your wishlist")
                    : status(false, "This product is not in your wishlist");
        }
        r.addProperty("wishlist_count", c.wishlist().size());
        return r;
    }

    // ---------------------------------------------------------------- cart

    private int cartCount(Session s) {
        int n = 0;
        for (Line l : s.lines) {
            n += l.qty;
        }
        return n;
    }

    private int cartQuantity(Session s, String productId) {
        int n = 0;
        for (Line l : s.lines) {
            if (l.productId.equals(productId)) {
                n += l.qty;
            }
        }
        return n;
    }

    private static JsonObject find(JsonArray list, String id) {
        if (list != null) {
            for (JsonElement e : list) {
                if (id.equals(s(e.getAsJsonObject(), "id"))) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** The values of an option entry: a string, a JSON array, or a string holding a JSON array. */
    private static List<String> values(JsonObject entry) {
        List<String> out = new ArrayList<>();
        JsonElement v = entry.get("value");
        if (v == null || v.isJsonNull()) {
            return out;
        }
        if (v.isJsonPrimitive() && v.getAsString().trim().startsWith("[")) {
            try {
                v = JsonParser.parseString(v.getAsString());
            } catch (RuntimeException ignored) {
                // kept as a plain string
            }
        }
        if (v.isJsonArray()) {
            for (JsonElement x : v.getAsJsonArray()) {
                if (!x.getAsString().trim().isEmpty()) {
                    out.add(x.getAsString().trim());
                }
            }
        } else if (!v.getAsString().trim().isEmpty()) {
            out.add(v.getAsString().trim());
        }
        return out;
    }

    /** Price added by the chosen options of a line. */
    private double optionPrice(Line l) {
        JsonObject p = products.get(l.productId);
        double extra = 0;
        JsonArray[] groups = {l.attributes, l.customs};
        String[] keys = {"options", "custom_options"};
        for (int g = 0; g < 2; g++) {
            for (JsonElement e : groups[g]) {
                JsonObject entry = e.getAsJsonObject();
                JsonObject op = find(p.getAsJsonArray(keys[g]), s(entry, "id"));
                if (op == null) {
                    continue;
                }
                List<String> vals = values(entry);
                String type = s(op, "type");
                if (type.equals("text") || type.equals("textfield") || type.equals("textarea")) {
                    if (op.has("price") && !vals.isEmpty()) {
                        extra += op.get("price").getAsDouble();
                    }
                } else {
                    for (String v : vals) {
                        JsonObject item = find(op.getAsJsonArray("items"), v);
                        if (item != null) {
                            extra += item.get("price").getAsDouble();
                        }
                    }
                }
            }
        }
        return extra;
    }

    private double unitPrice(Line l) {
        return effective(products.get(l.productId)) + optionPrice(l);
    }

    private double subtotal(Session s) {
        double sum = 0;
        for (Line l : s.lines) {
            sum += unitPrice(l) * l.qty;
        }
        return sum;
    }

    /** Totals of a session's cart: {subtotal, discount, shipping (or -1 when none chosen), total}. */
    private double[] totals(Session s) {
        double sub = subtotal(s);
        double discount = 0;
        boolean freeShipping = false;
        for (String vid : new ArrayList<>(s.voucherIds)) {
            JsonObject v = vouchers.get(vid);
            if (s.lines.isEmpty() || sub < v.get("min_subtotal").getAsDouble()) {
                s.voucherIds.remove(vid);
                continue;
            }
            switch (s(v, "type")) {
                case "percent":
                    discount += sub * v.get("value").getAsDouble() / 100;
                    break;
                case "fixed":
                    discount += v.get("value").getAsDouble();
                    break;
                default:
                    freeShipping = true;
            }
        }
        discount = Math.min(discount, sub);
        double ship = -1;
        if (s.shippingCode != null && shipping.containsKey(s.shippingCode)) {
            ship = freeShipping ? 0 : shipping.get(s.shippingCode).get("price").getAsDouble();
        }
        return new double[]{sub, discount, ship, sub - discount + Math.max(ship, 0)};
    }

    private double voucherAmount(Session s, JsonObject v) {
        double sub = subtotal(s);
        switch (s(v, "type")) {
            case "percent":
                return sub * v.get("value").getAsDouble() / 100;
            case "fixed":
                return Math.min(v.get("value").getAsDouble(), sub);
            default:
                return s.shippingCode != null && shipping.containsKey(s.shippingCode)
                        ? shipping.get(s.shippingCode).get("price").getAsDouble() : 0;
        }
    }

    private JsonArray lineJson(Ctx c, Session s) {
        JsonArray arr = new JsonArray();
        for (Line l : s.lines) {
            JsonObject p = products.get(l.productId);
            double extra = optionPrice(l);
            JsonObject o = new JsonObject();
            o.addProperty("id", l.id);
            o.addProperty("product_id", l.productId);
            o.addProperty("id_product_attribute", l.id);
            o.addProperty("title", s(p, "name"));
            o.addProperty("name", s(p, "name"));
            o.addProperty("price", c.money(price(p) + extra));
            o.addProperty("discount_price", discounted(p) ? c.money(effective(p) + extra) : "");
            o.addProperty("discount_percentage", percent(p));
            o.addProperty("images", productImage(p, 0));
            o.addProperty("quantity", String.valueOf(l.qty));
            o.addProperty("minimal_quantity", s(p, "minimal_quantity"));
            arr.add(o);
        }
        return arr;
    }

    private void putTotals(Ctx c, Session s, JsonObject r) {
        double[] t = totals(s);
        JsonArray totals = new JsonArray();
        totals.add(row("Subtotal", c.money(t[0])));
        if (t[1] > 0) {
            totals.add(row("Discount", "-" + c.money(t[1])));
        }
        if (t[2] >= 0) {
            totals.add(row("Shipping", c.money(t[2])));
        }
        totals.add(row("Total", c.money(t[3])));
        r.add("totals", totals);
        JsonArray vs = new JsonArray();
        for (String vid : s.voucherIds) {
            JsonObject v = vouchers.get(vid);
            JsonObject o = new JsonObject();
            o.addProperty("id", vid);
            o.addProperty("name", s(v, "name") + " (" + s(v, "code") + ")");
            o.addProperty("value", "-" + c.money(voucherAmount(s, v)));
            vs.add(o);
        }
        r.add("vouchers", vs);
    }

    private static JsonObject row(String name, String value) {
        JsonObject o = new JsonObject();
        o.addProperty("name", name);
        o.addProperty("value", value);
        return o;
    }

    private JsonObject withCount(JsonObject r, Session s) {
        JsonObject cart = new JsonObject();
        cart.addProperty("total_cart_items", cartCount(s));
        r.add("cart", cart);
        r.addProperty("total_cart_items", cartCount(s));
        return r;
    }

    private JsonObject cartDetails(Ctx c) {
        JsonObject r = status(true, "");
        r.addProperty("cart_id", c.s.id);
        r.add("products", lineJson(c, c.s));
        putTotals(c, c.s, r);
        return withCount(r, c.s);
    }

    private static JsonObject json(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        try {
            JsonElement e = JsonParser.parseString(text);
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static JsonArray entries(JsonObject o, String key) {
        JsonArray out = new JsonArray();
        if (o != null && o.has(key) && o.get(key).isJsonArray()) {
            for (JsonElement e : o.getAsJsonArray(key)) {
                if (e.isJsonObject() && e.getAsJsonObject().has("id")) {
                    out.add(e);
                }
            }
        }
        return out;
    }

    private JsonObject addToCart(Ctx c) {
        JsonObject payload = json(c.p("cart_products"));
        JsonArray items = payload == null ? null : payload.getAsJsonArray("cart_products");
        if (items == null || items.size() == 0) {
            return status(false, "No product given");
        }
        List<Line> added = new ArrayList<>();
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject();
            JsonObject p = products.get(s(item, "product_id"));
            if (p == null) {
                return status(false, "Product not found");
            }
            int qty = (int) number(s(item, "quantity").isEmpty() ? "1" : s(item, "quantity"));
            JsonArray attrs = entries(item, "id_product_attribute");
            JsonArray customs = entries(item, "custom_options");
            if (p.has("grouped")) {
                for (JsonElement ge : attrs) {
                    JsonObject g = ge.getAsJsonObject();
                    int gq = (int) number(s(g, "qty"));
                    if (products.containsKey(s(g, "id")) && gq > 0) {
                        Line l = new Line();
                        l.productId = s(g, "id");
                        l.qty = gq;
                        added.add(l);
                    }
                }
                if (added.isEmpty()) {
                    return status(false, "Please choose a quantity for at least one item");
                }
                continue;
            }
            if (qty < 1) {
                return status(false, "Please choose a quantity");
            }
            int minimal = p.get("minimal_quantity").getAsInt();
            if (qty < minimal) {
                return status(false, "The minimum quantity for " + s(p, "name") + " is " + minimal);
            }
            String missing = missingOption(p.getAsJsonArray("options"), attrs);
            if (missing == null) {
                missing = missingOption(p.getAsJsonArray("custom_options"), customs);
            }
            if (missing != null) {
                return status(false, "Please choose " + missing);
            }
            Line l = new Line();
            l.productId = s(p, "id");
            l.qty = qty;
            l.attributes = known(p.getAsJsonArray("options"), attrs);
            l.customs = known(p.getAsJsonArray("custom_options"), customs);
            added.add(l);
        }
        for (Line l : added) {
            JsonObject p = products.get(l.productId);
            if (cartQuantity(c.s, l.productId) + l.qty > stock(p)) {
                return status(false, "Only " + stock(p) + " of " + s(p, "name") + " in stock");
            }
        }
        for (Line l : added) {
            Line same = null;
            for (Line x : c.s.lines) {
                if (x.productId.equals(l.productId) && x.attributes.equals(l.attributes)
                        && x.customs.equals(l.customs)) {
                    same = x;
                }
            }
            if (same != null) {
                same.qty += l.qty;
            } else {
                l.id = "L" + newId();
                c.s.lines.add(l);
            }
        }
        return withCount(status(true, "Product added to your cart"), c.s);
    }

    /** The title of the first required option with no usable value, or null. */
    private String missingOption(JsonArray options, JsonArray entries) {
        if (options == null) {
            return null;
        }
        for (JsonElement e : options) {
            JsonObject op = e.getAsJsonObject();
            if (!"1".equals(s(op, "required"))) {
                continue;
            }
            boolean found = false;
            for (JsonElement en : entries) {
                JsonObject entry = en.getAsJsonObject();
                if (!s(op, "id").equals(s(entry, "id"))) {
                    continue;
                }
                for (String v : values(entry)) {
                    String type = s(op, "type");
                    if (type.equals("text") || type.equals("textfield") || type.equals("textarea")
                            || find(op.getAsJsonArray("items"), v) != null) {
                        found = true;
                    }
                }
            }
            if (!found) {
                return s(op, "title");
            }
        }
        return null;
    }

    /** The entries that name an option of the product, as {id, value} with a sorted canonical order. */
    private JsonArray known(JsonArray options, JsonArray entries) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement en : entries) {
            JsonObject entry = en.getAsJsonObject();
            if (find(options, s(entry, "id")) == null || values(entry).isEmpty()) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("id", s(entry, "id"));
            JsonArray vals = new JsonArray();
            for (String v : values(entry)) {
                vals.add(v);
            }
            o.add("value", vals);
            out.add(o);
        }
        Collections.sort(out, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return a.toString().compareTo(b.toString());
            }
        });
        JsonArray arr = new JsonArray();
        for (JsonObject o : out) {
            arr.add(o);
        }
        return arr;
    }

    private JsonObject updateQuantity(Ctx c, boolean remove) {
        JsonObject payload = json(c.p("cart_products"));
        JsonArray items = payload == null ? null : payload.getAsJsonArray("cart_products");
        if (items == null || items.size() == 0) {
            return status(false, "No product given");
        }
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject();
            String pid = s(item, "product_id");
            int qty = remove ? 0 : (int) number(s(item, "quantity"));
            Line line = null;
            for (String lineId : new String[]{s(item, "id_product_attribute"), s(item, "id"), pid}) {
                for (Line l : c.s.lines) {
                    if (l.id.equals(lineId)) {
                        line = l;
                    }
                }
            }
            if (line != null) {
                if (qty <= 0) {
                    c.s.lines.remove(line);
                } else {
                    JsonObject p = products.get(line.productId);
                    if (cartQuantity(c.s, line.productId) - line.qty + qty > stock(p)) {
                        return withCount(status(false, "Only " + stock(p) + " in stock"), c.s);
                    }
                    line.qty = qty;
                }
                continue;
            }
            JsonObject p = products.get(pid);
            if (p == null) {
                return withCount(status(false, "Product not found"), c.s);
            }
            List<Line> ofProduct = new ArrayList<>();
            for (Line l : c.s.lines) {
                if (l.productId.equals(pid)) {
                    ofProduct.add(l);
                }
            }
            if (qty <= 0) {
                if (ofProduct.isEmpty()) {
                    return withCount(status(false, "This product is not in your cart"), c.s);
                }
                c.s.lines.removeAll(ofProduct);
            } else if (qty > stock(p)) {
                return withCount(status(false, "Only " + stock(p) + " in stock"), c.s);
            } else if (!ofProduct.isEmpty()) {
                Line last = ofProduct.get(ofProduct.size() - 1);
                last.qty += qty - cartQuantity(c.s, pid);
                if (last.qty <= 0) {
                    c.s.lines.remove(last);
                }
            } else if (p.has("grouped") || missingOption(p.getAsJsonArray("options"), new JsonArray()) != null
                    || missingOption(p.getAsJsonArray("custom_options"), new JsonArray()) != null) {
                return withCount(status(false, "Please choose the options on the product page"), c.s);
            } else {
                Line l = new Line();
                l.id = "L" + newId();
                l.productId = pid;
                l.qty = Math.max(qty, p.get("minimal_quantity").getAsInt());
                c.s.lines.add(l);
            }
        }
        return withCount(status(true, remove ? "Product removed from your cart" : "Cart updated"), c.s);
    }

    private JsonObject applyVoucher(Ctx c) {
        String code = c.p("voucher");
        JsonObject v = null;
        for (JsonObject x : vouchers.values()) {
            if (s(x, "code").equalsIgnoreCase(code)) {
                v = x;
            }
        }
        if (c.s.lines.isEmpty()) {
            return withCount(status(false, "Your cart is empty"), c.s);
        }
        if (v == null) {
            return withCount(status(false, "The voucher code is not valid"), c.s);
        }
        if (c.s.voucherIds.contains(s(v, "id"))) {
            return withCount(status(false, "This voucher is already applied"), c.s);
        }
        if (subtotal(c.s) < v.get("min_subtotal").getAsDouble()) {
            return withCount(status(false, "This voucher needs a subtotal of at least "
                    + c.money(v.get("min_subtotal").getAsDouble())), c.s);
        }
        c.s.voucherIds.add(s(v, "id"));
        return withCount(status(true, "Voucher applied"), c.s);
    }

    private JsonObject removeVoucher(Ctx c) {
        String id = c.p("voucher");
        for (JsonObject x : vouchers.values()) {
            if (s(x, "code").equalsIgnoreCase(id)) {
                id = s(x, "id");
            }
        }
        if (!c.s.voucherIds.remove(id)) {
            return withCount(status(false, "This voucher is not applied"), c.s);
        }
        return withCount(status(true, "Voucher removed"), c.s);
    }

    // ---------------------------------------------------------------- account

    private JsonObject loginAnswer(Ctx c, Account a, String message) {
        a.token = UUID.randomUUID().toString();
        a.sid = c.s.id;
        c.s.account = a;
        c.a = a;
        a.wishlist.addAll(c.s.wishlist);
        c.s.wishlist.clear();
        JsonObject user = new JsonObject();
        user.addProperty("firstname", a.firstname);
        user.addProperty("lastname", a.lastname);
        user.addProperty("email", a.email);
        user.addProperty("session_data", a.token);
        JsonObject r = status(true, message);
        for (Map.Entry<String, JsonElement> e : user.entrySet()) {
            r.add(e.getKey(), e.getValue());
        }
        r.addProperty("name", a.firstname + " " + a.lastname);
        r.addProperty("cart_count", cartCount(c.s));
        r.addProperty("wishlist_count", a.wishlist.size());
        return r;
    }

    private JsonObject login(Ctx c) {
        Account a = findAccount(c.p("email"));
        if (a == null || a.guest || !a.password.equals(c.p.get("password"))) {
            return status(false, "Invalid e-mail or password");
        }
        return loginAnswer(c, a, "Welcome back, " + a.firstname);
    }

    private JsonObject register(Ctx c) {
        String email = c.p("email");
        if (c.p("firstname").isEmpty() || c.p("lastname").isEmpty() || !email.contains("@")) {
            return status(false, "Please fill in your name and a valid e-mail");
        }
        if (c.p("password").length() < 6) {
            return status(false, "The password needs at least 6 characters");
        }
        Account a = findAccount(email);
        if (a != null && !a.guest) {
            return status(false, "An account with this e-mail already exists");
        }
        if (a == null) {
            a = new Account();
            a.id = newId();
            a.email = email;
            accounts.put(a.id, a);
        }
        a.guest = false;
        a.firstname = c.p("firstname");
        a.lastname = c.p("lastname");
        a.password = c.p("password");
        return loginAnswer(c, a, "Your account has been created");
    }

    private JsonObject guest(Ctx c) {
        String email = c.p("email");
        if (!email.contains("@") || email.startsWith("@") || email.endsWith("@")) {
            return status(false, "Please give a valid e-mail");
        }
        Account a = findAccount(email);
        if (a != null && !a.guest) {
            return status(false, "An account with this e-mail exists; please log in");
        }
        if (a == null) {
            a = new Account();
            a.id = newId();
            a.email = email;
            a.guest = true;
            accounts.put(a.id, a);
        }
        a.sid = c.s.id;
        c.s.account = a;
        JsonObject r = status(true, "You can check out as a guest");
        r.addProperty("email", email);
        r.addProperty("guest_checkout", "1");
        return r;
    }

    private JsonObject logout(Ctx c) {
        if (c.s.account == null) {
            return status(false, "You are not logged in");
        }
        c.s.account.token = null;
        c.s.account = null;
        return status(true, "You have been logged out");
    }

    // ---------------------------------------------------------------- addresses

    private JsonObject addressJson(JsonObject a) {
        JsonObject o = a.deepCopy();
        JsonObject country = countries.get(s(a, "country_id"));
        o.addProperty("country", country == null ? "" : s(country, "name"));
        if (country != null && !s(a, "state_id").isEmpty()) {
            JsonObject st = find(renamed(country.getAsJsonArray("states")), s(a, "state_id"));
            o.addProperty("state", st == null ? s(a, "state") : s(st, "name"));
        }
        return o;
    }

    /** States with "id" as an alias of "state_id", for find(). */
    private static JsonArray renamed(JsonArray states) {
        JsonArray out = new JsonArray();
        for (JsonElement e : states) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            o.addProperty("id", s(o, "state_id"));
            out.add(o);
        }
        return out;
    }

    private JsonObject noAccount() {
        return status(false, "Please log in or give your e-mail first");
    }

    private JsonObject addresses(Ctx c) {
        if (c.a == null) {
            return noAccount();
        }
        JsonArray arr = new JsonArray();
        for (JsonObject a : c.a.addresses) {
            arr.add(addressJson(a));
        }
        JsonObject r = status(true, "");
        r.add("shipping_address", arr);
        return r;
    }

    private JsonObject findAddress(Account a, String id) {
        if (a != null) {
            for (JsonObject ad : a.addresses) {
                if (s(ad, "id_shipping_address").equals(id)) {
                    return ad;
                }
            }
        }
        return null;
    }

    private JsonObject addressForm(Ctx c) {
        JsonObject edit = findAddress(c.a, c.p("id_shipping_address"));
        if (edit == null && !c.p("id_shipping_address").isEmpty()) {
            return status(false, "Address not found");
        }
        JsonObject r = new JsonObject();
        String countryId = edit != null ? s(edit, "country_id") : s(seed, "default_country");
        r.addProperty("default_country_id", countryId);
        r.addProperty("default_state_id", edit != null ? s(edit, "state_id") : "");
        JsonArray list = new JsonArray();
        for (JsonObject co : countries.values()) {
            JsonObject o = new JsonObject();
            o.addProperty("id", s(co, "id"));
            o.addProperty("name", s(co, "name"));
            list.add(o);
        }
        r.add("countries", list);
        String[][] fields = {
                {"firstname", "First name", "textfield", "1"}, {"lastname", "Last name", "textfield", "1"},
                {"company", "Company", "textfield", "0"}, {"address_1", "Address", "textarea", "1"},
                {"address_2", "Address (line 2)", "textfield", "0"}, {"city", "City", "textfield", "1"},
                {"country", "Country", "dropdownfield", "1"}, {"region_id", "State", "dropdownfield", "1"},
                {"region", "State / region", "textfield", "0"}, {"postcode", "Postcode", "textfield", "1"},
                {"phone", "Phone", "textfield", "1"}, {"birthdate", "Date of birth", "datefield", "0"},
                {"gender", "Gender", "radiofield", "0"}};
        JsonArray items = new JsonArray();
        for (String[] f : fields) {
            JsonObject o = new JsonObject();
            o.addProperty("name", f[0]);
            o.addProperty("label", f[1]);
            o.addProperty("type", f[2]);
            String value = "";
            if (edit != null) {
                value = f[0].equals("country") ? s(edit, "country_id") : f[0].equals("region_id")
                        ? s(edit, "state_id") : f[0].equals("region") ? s(edit, "state") : s(edit, f[0]);
            }
            o.addProperty("value", value);
            o.addProperty("required", f[3]);
            JsonArray group = new JsonArray();
            if (f[0].equals("gender")) {
                group.add(groupItem("m", "Male"));
                group.add(groupItem("f", "Female"));
            }
            o.add("group_items", group);
            items.add(o);
        }
        r.add("shipping_address_items", items);
        return r;
    }

    private static JsonObject groupItem(String name, String label) {
        JsonObject o = new JsonObject();
        o.addProperty("name", name);
        o.addProperty("label", label);
        return o;
    }

    private JsonObject regions(Ctx c) {
        JsonObject co = countries.get(c.p("country_id"));
        JsonObject r = new JsonObject();
        r.add("states", co == null ? new JsonArray() : co.getAsJsonArray("states").deepCopy());
        r.addProperty("zipcode_required", co == null ? "1" : s(co, "zipcode_required"));
        return r;
    }

    private JsonObject saveAddress(Ctx c, boolean update) {
        JsonObject answer = new JsonObject();
        JsonObject res;
        JsonObject form = json(c.p("shipping_address"));
        JsonObject target = update ? findAddress(c.a, c.p("id_shipping_address")) : new JsonObject();
        if (c.a == null) {
            res = noAccount();
        } else if (form == null) {
            res = status(false, "No address given");
        } else if (target == null) {
            res = status(false, "Address not found");
        } else {
            String error = null;
            JsonObject country = countries.get(s(form, "country"));
            for (String f : new String[]{"firstname", "lastname", "address_1", "city", "phone"}) {
                if (s(form, f).isEmpty() && error == null) {
                    error = "Please fill in " + f.replace('_', ' ');
                }
            }
            String stateId = "";
            if (country == null) {
                error = error != null ? error : "Please choose a country";
            } else {
                if ("1".equals(s(country, "zipcode_required")) && s(form, "postcode").isEmpty() && error == null) {
                    error = "Please fill in the postcode";
                }
                JsonArray states = renamed(country.getAsJsonArray("states"));
                if (states.size() > 0) {
                    JsonObject st = find(states, s(form, "region_id"));
                    if (st == null && error == null) {
                        error = "Please choose a state";
                    }
                    stateId = st == null ? "" : s(st, "state_id");
                }
            }
            if (error != null) {
                res = status(false, error);
            } else {
                for (String f : new String[]{"firstname", "lastname", "company", "address_1", "address_2", "city",
                        "postcode", "phone", "birthdate", "gender"}) {
                    target.addProperty(f, s(form, f));
                }
                target.addProperty("country_id", s(country, "id"));
                target.addProperty("state_id", stateId);
                target.addProperty("state", stateId.isEmpty() ? s(form, "region") : "");
                if (!update) {
                    target.addProperty("id_shipping_address", newId());
                    c.a.addresses.add(target);
                }
                res = status(true, update ? "Address updated" : "Address saved");
                answer.addProperty("id_shipping_address", s(target, "id_shipping_address"));
            }
        }
        JsonObject inner = new JsonObject();
        inner.addProperty("status", s(res, "status"));
        inner.addProperty("message", s(res, "message"));
        answer.add("shipping_address_reponse", inner);
        answer.addProperty("status", s(res, "status"));
        answer.addProperty("message", s(res, "message"));
        answer.addProperty("shipping_address_count", c.a == null ? 0 : c.a.addresses.size());
        answer.addProperty("cart_id", c.s.id);
        return answer;
    }

    // ---------------------------------------------------------------- checkout, orders

    private JsonObject checkout(Ctx c) {
        c.s.placedOrderId = null;
        return checkoutAnswer(c);
    }

    private JsonObject checkoutAnswer(Ctx c) {
        if (c.a == null) {
            return noAccount();
        }
        if (c.s.lines.isEmpty()) {
            return withCount(status(false, "Your cart is empty"), c.s);
        }
        JsonObject address = findAddress(c.a, c.p("id_shipping_address"));
        if (address == null && !c.a.addresses.isEmpty()) {
            address = c.a.addresses.get(0);
        }
        if (address == null) {
            JsonObject r = status(false, "Please add an address");
            r.addProperty("shipping_address_count", 0);
            return r;
        }
        if (c.s.shippingCode == null) {
            c.s.shippingCode = shipping.keySet().iterator().next();
        }
        JsonObject r = status(true, "");
        r.add("shipping_address", addressJson(address));
        r.addProperty("id_shipping_address", s(address, "id_shipping_address"));
        r.add("products", lineJson(c, c.s));
        putTotals(c, c.s, r);
        r.addProperty("shipping_available", "1");
        r.addProperty("shipping_message", "");
        r.addProperty("default_shipping", c.s.shippingCode);
        JsonArray methods = new JsonArray();
        for (JsonObject m : shipping.values()) {
            JsonObject o = new JsonObject();
            o.addProperty("name", s(m, "name"));
            o.addProperty("code", s(m, "code"));
            o.addProperty("price", c.money(m.get("price").getAsDouble()));
            o.addProperty("delay_text", s(m, "delay_text"));
            methods.add(o);
        }
        r.add("shipping_methods", methods);
        return withCount(r, c.s);
    }

    /** The first shipping code named in a value such as "express", ["express"] or {"0":"express"}. */
    private String shippingCode(String value) {
        for (String code : shipping.keySet()) {
            if (value.equals(code) || value.contains("\"" + code + "\"")) {
                return code;
            }
        }
        return null;
    }

    private JsonObject setShipping(Ctx c) {
        String code = shippingCode(c.p("shipping_method"));
        if (code == null) {
            return status(false, "Please choose a shipping method");
        }
        c.s.shippingCode = code;
        return checkoutAnswer(c);
    }

    private JsonObject orderStatus(Ctx c) {
        if (c.s.placedOrderId == null) {
            return status(false, "The payment was not completed");
        }
        JsonObject r = status(true, "Your order has been placed");
        r.addProperty("order_id", c.s.placedOrderId);
        return r;
    }

    private JsonObject ordersAnswer(Ctx c) {
        if (c.a == null) {
            return noAccount();
        }
        JsonArray arr = new JsonArray();
        for (int i = orders.size() - 1; i >= 0; i--) {
            Order o = orders.get(i);
            if (!o.accountId.equals(c.a.id)) {
                continue;
            }
            JsonObject j = new JsonObject();
            j.addProperty("order_id", o.id);
            j.addProperty("order_number", o.number);
            j.addProperty("date_added", o.date);
            j.addProperty("status", o.status);
            j.addProperty("total", o.total);
            j.add("products", o.products);
            j.add("totals", o.totals);
            j.add("shipping_address", o.address);
            j.addProperty("shipping_method", o.shippingName);
            arr.add(j);
        }
        JsonObject r = status(true, "");
        r.add("order_history", arr);
        return r;
    }

    // ---------------------------------------------------------------- payment page

    /** The session a payment-page request belongs to, or null. */
    private Session paymentSession(Map<String, String> p) {
        String token = p.get("session_data");
        String email = p.get("email");
        String sid = p.get("SID");
        for (Account a : accounts.values()) {
            if ((token != null && !token.isEmpty() && token.equals(a.token))
                    || ((token == null || token.isEmpty()) && email != null && a.guest && a.email.equalsIgnoreCase(email))) {
                sid = a.sid;
            }
        }
        return sid == null ? null : sessions.get(sid);
    }

    /** The HTML payment page for a POST of the app's payment form. */
    synchronized String paymentPage(Map<String, String> p) {
        Session s = paymentSession(p);
        if (s == null || s.lines.isEmpty()) {
            return page("Payment", "<p>Your cart is empty.</p><p><a id=\"cancel\" href=\"" + url
                    + "/cart\">Back to cart</a></p>");
        }
        Ctx c = new Ctx(withSid(p, s.id));
        String code = shippingCode(p.getOrDefault("pp_shippings", ""));
        if (code != null) {
            s.shippingCode = code;
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        payments.put(token, new String[]{s.id, p.getOrDefault("id_shipping_address", ""),
                c.cur == null ? "" : s(c.cur, "id_currency")});
        double[] t = totals(s);
        // The payment page charges nothing: the prefilled card field is never read, and following
        // the Pay link places the order through pay() with no payment gateway behind it, unlike a
        // real store's checkout.
        return page("Payment", "<p>Amount to pay: <b id=\"amount\">" + esc(c.money(t[3])) + "</b></p>"
                + "<p>Card: <input name=\"card\" value=\"4111 1111 1111 1111\"></p>"
                + "<p><a id=\"pay\" href=\"" + url + "/paymentmethods/pay?token=" + token + "\">Pay</a></p>"
                + "<p><a id=\"cancel\" href=\"" + url + "/cart\">Cancel</a></p>");
    }

    private static Map<String, String> withSid(Map<String, String> p, String sid) {
        Map<String, String> m = new HashMap<>(p);
        m.put("SID", sid);
        return m;
    }

    /** Places the order of a payment token; returns its id, or null when the token or cart is gone. */
    synchronized String pay(String token) {
        String[] pay = payments.remove(token);
        Session s = pay == null ? null : sessions.get(pay[0]);
        if (s == null || s.lines.isEmpty() || s.account == null) {
            return null;
        }
        Map<String, String> p = new HashMap<>();
        p.put("SID", s.id);
        p.put("id_currency", pay[2]);
        Ctx c = new Ctx(p);
        JsonObject address = findAddress(s.account, pay[1]);
        if (address == null && !s.account.addresses.isEmpty()) {
            address = s.account.addresses.get(0);
        }
        if (s.shippingCode == null) {
            s.shippingCode = shipping.keySet().iterator().next();
        }
        Order o = new Order();
        o.id = newId();
        o.number = "ORD" + o.id;
        o.accountId = s.account.id;
        o.date = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date());
        o.status = "Processing";
        o.products = lineJson(c, s);
        JsonObject tot = new JsonObject();
        putTotals(c, s, tot);
        o.totals = tot.getAsJsonArray("totals");
        o.total = c.money(totals(s)[3]);
        o.address = address == null ? new JsonObject() : addressJson(address);
        o.shippingName = s(shipping.get(s.shippingCode), "name");
        orders.add(o);
        for (Line l : s.lines) {
            JsonObject product = products.get(l.productId);
            // Stock falls only here, when an order is placed, and it changes the seed product
            // objects, so later answers on the same Store show the lower quantity.
            product.addProperty("quantity", Math.max(0, stock(product) - l.qty));
        }
        s.lines.clear();
        s.voucherIds.clear();
        s.shippingCode = null;
        s.placedOrderId = o.id;
        return o.id;
    }

    // ---------------------------------------------------------------- browsing

    private void collect(String categoryId, Set<String> out) {
        out.add(categoryId);
        List<String> kids = childrenOf.get(categoryId);
        if (kids != null) {
            for (String k : kids) {
                collect(k, out);
            }
        }
    }

    private boolean inCategories(JsonObject p, Set<String> cats) {
        for (JsonElement e : p.getAsJsonArray("categories")) {
            if (cats.contains(e.getAsString())) {
                return true;
            }
        }
        return false;
    }

    /** Selected filter ids per group from a filter text: {"price":["0-10"]}. */
    private static Map<String, Set<String>> selection(String text) {
        Map<String, Set<String>> out = new HashMap<>();
        if (text == null || text.trim().isEmpty()) {
            return out;
        }
        JsonElement e;
        try {
            e = JsonParser.parseString(text);
        } catch (RuntimeException ex) {
            return out;
        }
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> g : e.getAsJsonObject().entrySet()) {
                JsonObject tmp = new JsonObject();
                tmp.add("value", g.getValue());
                Set<String> ids = new LinkedHashSet<>();
                for (String v : values(tmp)) {
                    Collections.addAll(ids, v.split(","));
                }
                out.put(g.getKey(), ids);
            }
        }
        return out;
    }

    private static final String[][] PRICE_RANGES = {{"0-10", "Under 10", "0", "10"},
            {"10-50", "10 to 50", "10", "50"}, {"50-", "50 and above", "50", "1e9"}};

    private Set<String> colorsOf(JsonObject p) {
        Set<String> out = new LinkedHashSet<>();
        if (p.has("options")) {
            for (JsonElement o : p.getAsJsonArray("options")) {
                for (JsonElement it : o.getAsJsonObject().getAsJsonArray("items")) {
                    if (!s(it.getAsJsonObject(), "hex_value").isEmpty()) {
                        out.add(s(it.getAsJsonObject(), "value").toLowerCase(Locale.US));
                    }
                }
            }
        }
        return out;
    }

    private boolean matches(JsonObject p, Map<String, Set<String>> sel) {
        for (Map.Entry<String, Set<String>> g : sel.entrySet()) {
            if (g.getValue().isEmpty()) {
                continue;
            }
            boolean ok = false;
            for (String id : g.getValue()) {
                switch (g.getKey()) {
                    case "price":
                        for (String[] r : PRICE_RANGES) {
                            if (r[0].equals(id) && effective(p) >= Double.parseDouble(r[2])
                                    && effective(p) < Double.parseDouble(r[3])) {
                                ok = true;
                            }
                        }
                        break;
                    case "color":
                        ok |= colorsOf(p).contains(id);
                        break;
                    case "seller":
                        ok |= id.equals(s(p, "seller_id"));
                        break;
                    default:
                        ok = true;
                }
            }
            if (!ok) {
                return false;
            }
        }
        return true;
    }

    private JsonObject categoryDetails(Ctx c) {
        String catId = c.p("category_id");
        String search = c.p("search_term");
        List<JsonObject> list = new ArrayList<>();
        String title;
        if (!catId.isEmpty()) {
            JsonObject cat = categories.get(catId);
            if (cat == null) {
                return status(false, "Category not found");
            }
            title = s(cat, "name");
            Set<String> cats = new LinkedHashSet<>();
            collect(catId, cats);
            for (JsonObject p : products.values()) {
                if (inCategories(p, cats)) {
                    list.add(p);
                }
            }
        } else {
            title = "Search: " + search;
            String q = search.toLowerCase(Locale.US);
            for (JsonObject p : products.values()) {
                if (!q.isEmpty() && (s(p, "name") + " " + s(p, "short_description")).toLowerCase(Locale.US).contains(q)) {
                    list.add(p);
                }
            }
        }
        Map<String, Set<String>> sel = selection(c.p("filter"));
        List<JsonObject> filtered = new ArrayList<>();
        for (JsonObject p : list) {
            if (matches(p, sel)) {
                filtered.add(p);
            }
        }
        JsonArray arr = new JsonArray();
        for (JsonObject p : filtered) {
            arr.add(card(c, p));
        }
        JsonObject r = status(true, filtered.isEmpty() ? "No products found" : "");
        r.addProperty("title", title);
        r.addProperty("category_id", catId);
        r.add("products", arr);
        return r;
    }

    private JsonObject filterItem(String id, String name, String color) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("name", name);
        o.addProperty("is_selected", false);
        o.addProperty("color_value", color);
        return o;
    }

    private JsonObject filters(Ctx c) {
        Set<String> cats = new LinkedHashSet<>();
        String catId = c.p("category_id");
        if (catId.isEmpty()) {
            cats.addAll(categories.keySet());
        } else {
            collect(catId, cats);
        }
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject p : products.values()) {
            if (inCategories(p, cats)) {
                list.add(p);
            }
        }
        JsonArray groups = new JsonArray();
        JsonArray price = new JsonArray();
        for (String[] r : PRICE_RANGES) {
            price.add(filterItem(r[0], c.money(Double.parseDouble(r[2])) + (r[3].equals("1e9") ? " and above"
                    : " to " + c.money(Double.parseDouble(r[3]))), ""));
        }
        groups.add(group("price", "Price", price));
        JsonArray colors = new JsonArray();
        Set<String> seen = new LinkedHashSet<>();
        for (JsonObject p : list) {
            if (!p.has("options")) {
                continue;
            }
            for (JsonElement o : p.getAsJsonArray("options")) {
                for (JsonElement it : o.getAsJsonObject().getAsJsonArray("items")) {
                    JsonObject item = it.getAsJsonObject();
                    String id = s(item, "value").toLowerCase(Locale.US);
                    if (!s(item, "hex_value").isEmpty() && seen.add(id)) {
                        colors.add(filterItem(id, s(item, "value"), s(item, "hex_value")));
                    }
                }
            }
        }
        if (colors.size() > 0) {
            groups.add(group("color", "Colour", colors));
        }
        JsonArray sellerItems = new JsonArray();
        for (JsonObject seller : sellers.values()) {
            boolean has = false;
            for (JsonObject p : list) {
                has |= s(p, "seller_id").equals(s(seller, "seller_id"));
            }
            if (has) {
                sellerItems.add(filterItem(s(seller, "seller_id"), s(seller, "name"), ""));
            }
        }
        groups.add(group("seller", "Seller", sellerItems));
        JsonObject r = status(true, "");
        r.add("filters", groups);
        return r;
    }

    private static JsonObject group(String id, String name, JsonArray items) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("name", name);
        o.add("items", items);
        return o;
    }

    private JsonObject sellerJson(JsonObject seller) {
        JsonObject o = new JsonObject();
        String id = s(seller, "seller_id");
        o.addProperty("seller_id", id);
        o.addProperty("name", s(seller, "name"));
        o.addProperty("banner", image("seller-banner-" + id, s(seller, "color")));
        o.addProperty("logo", image("seller-logo-" + id, s(seller, "color")));
        o.addProperty("rating", sellerRating(id));
        o.addProperty("is_write_review_enabled", s(seller, "is_write_review_enabled"));
        return o;
    }

    private JsonObject sellersAnswer() {
        JsonArray arr = new JsonArray();
        for (JsonObject seller : sellers.values()) {
            arr.add(sellerJson(seller));
        }
        JsonObject r = status(true, "");
        r.add("sellers", arr);
        return r;
    }

    private JsonObject sellerProducts(Ctx c) {
        JsonObject seller = sellers.get(c.p("seller_id"));
        if (seller == null) {
            return status(false, "Seller not found");
        }
        String id = s(seller, "seller_id");
        JsonObject info = sellerJson(seller);
        info.addProperty("Address", s(seller, "address"));
        info.addProperty("shipping_policy", s(seller, "shipping_policy"));
        info.addProperty("return_policy", s(seller, "return_policy"));
        List<JsonObject> list = new ArrayList<>();
        Set<String> catIds = new LinkedHashSet<>();
        for (JsonObject p : products.values()) {
            if (s(p, "seller_id").equals(id)) {
                for (JsonElement e : p.getAsJsonArray("categories")) {
                    catIds.add(e.getAsString());
                }
                list.add(p);
            }
        }
        JsonArray arr = new JsonArray();
        for (JsonObject p : list) {
            arr.add(card(c, p));
        }
        info.add("products", arr);
        info.add("comments", sellerComments(id));
        JsonObject f = new JsonObject();
        JsonArray catArr = new JsonArray();
        for (String cid : catIds) {
            JsonObject o = new JsonObject();
            o.addProperty("id", cid);
            o.addProperty("name", s(categories.get(cid), "name"));
            catArr.add(o);
        }
        f.add("category", catArr);
        JsonArray sort = new JsonArray();
        String[][] sorts = {{"Price: low to high", "price", "asc", "Low to high"},
                {"Price: high to low", "price", "desc", "High to low"}, {"Name", "name", "asc", "A to Z"}};
        for (String[] so : sorts) {
            JsonObject o = new JsonObject();
            o.addProperty("label", so[0]);
            o.addProperty("order_by", so[1]);
            o.addProperty("order_way", so[2]);
            o.addProperty("order_way_label", so[3]);
            sort.add(o);
        }
        f.add("sort", sort);
        info.add("filters", f);
        JsonObject r = status(true, "");
        r.add("seller_info", info);
        return r;
    }

    // ---------------------------------------------------------------- pages' data

    synchronized JsonObject cms(String slug) {
        for (JsonElement e : seed.getAsJsonArray("cms")) {
            if (slug.equals(s(e.getAsJsonObject(), "slug"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    synchronized String spinVoucher() {
        return s(seed.getAsJsonObject("spin_win"), "voucher");
    }

    /** The seed name of the spin & win voucher. */
    synchronized String spinVoucherName() {
        for (JsonObject v : vouchers.values()) {
            if (s(v, "code").equals(spinVoucher())) {
                return s(v, "name");
            }
        }
        return "";
    }

    /** Seller dashboard text: the seller's products and reviews counts. */
    synchronized String sellerSummary() {
        StringBuilder b = new StringBuilder();
        for (JsonObject seller : sellers.values()) {
            int n = 0;
            for (JsonObject p : products.values()) {
                n += s(p, "seller_id").equals(s(seller, "seller_id")) ? 1 : 0;
            }
            b.append("<li>").append(esc(s(seller, "name"))).append(": ").append(n).append(" products, rating ")
                    .append(sellerRating(s(seller, "seller_id"))).append("</li>");
        }
        return "<ul>" + b + "</ul>";
    }

    // ---------------------------------------------------------------- helpers

    private String image(String name, String hex) {
        return url + "/images/" + name + "-" + hex + ".png";
    }

    static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
                + "content=\"width=device-width\"><title>" + esc(title) + "</title></head><body><h1>"
                + esc(title) + "</h1>" + body + "</body></html>";
    }

    static String esc(String t) {
        return t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    private static double number(String v) {
        try {
            return Double.parseDouble(v.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static JsonObject status(boolean ok, String message) {
        JsonObject r = new JsonObject();
        r.addProperty("status", ok ? "success" : "failure");
        r.addProperty("message", message);
        return r;
    }

    static String s(JsonObject o, String key) {
        if (o == null) {
            return "";
        }
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }
}
