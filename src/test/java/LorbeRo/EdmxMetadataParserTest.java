/*
 * Feeds EDMX metadata to EdmxMetadataParser and checks what it emits through a recording
 * CallHandler. Each pushed record is a map from output name to a list of values. Names ending in
 * '#' hold one value per property, key, navigation property or parameter, kept parallel. Version 4
 * documents name navigation targets directly, while the older format resolves them through
 * Association elements. The nested classes cover both versions, the mapping of collections, enums
 * and complex types, and key handling under the useprimarykeys, entityset and sortcolumns inputs;
 * one test reads metadata served over HTTP by the local OData service.
 */
package LorbeRo;

import static org.junit.jupiter.api.Assertions.*;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.*;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;
import stubs.ODataStub;

class EdmxMetadataParserTest {

    /** Collects outputs per record; a name ending in '#' (or an indexed output) is a list. */
    static class Recorder implements CallHandler {
        /**
         * Input values set by parse(), also returned by getProperty.
         */
        final Map<String, String> inputs = new HashMap<>();
        final List<Map<String, List<String>>> records = new ArrayList<>();
        /**
         * A linked map, so a record keeps outputs in the order the parser set them.
         */
        Map<String, List<String>> current = new LinkedHashMap<>();

        public String getInput(String name) { return inputs.get(name); }
        public Item getInputItem() { return null; }
        /**
         * Appends, so repeated calls with one name build a list in call order.
         */
        public void setOutput(String name, String value) { current.computeIfAbsent(name, k -> new ArrayList<>()).add(value); }
        /**
         * Pads with null up to the index: writing index 2 into an empty list gives [null, null,
         * value], and later lower indexes fill the gaps.
         */
        public void setIndexedOutput(String name, String value, int index) {
            List<String> l = current.computeIfAbsent(name, k -> new ArrayList<>());
            while (l.size() <= index) l.add(null);
            l.set(index, value);
        }
        /**
         * Files the current record and starts a new one; outputs set after the last push never
         * reach records.
         */
        public void pushRecord() { records.add(current); current = new LinkedHashMap<>(); }
        /**
         * Nothing is put in here, so getService answers null.
         */
        final Map<String, Object> services = new HashMap<>();
        public Object getService(String name) { return services.get(name); }
        public String getProperty(String name) { return inputs.get(name); }

        /**
         * Returns the first record whose entityset list is exactly [name], matched
         * case-sensitively, or null when none matches.
         */
        Map<String, List<String>> set(String name) {
            for (Map<String, List<String>> r : records) if (List.of(name).equals(r.get("entityset"))) return r;
            return null;
        }
    }

    /**
     * Inputs come as alternating name and value; e.g. parse(xml, "entityset", "other") sets one
     * input.
     */
    static Recorder parse(String xml, String... inputs) throws Exception {
        Recorder r = new Recorder();
        for (int i = 0; i < inputs.length; i += 2) r.inputs.put(inputs[i], inputs[i + 1]);
        new EdmxMetadataParser(r).parse(xml, true);
        return r;
    }

    /**
     * Wraps schema and container content in a version 4.0 envelope with namespace Demo and
     * container C.
     */
    static String v4(String schema, String container) {
        return "<edmx:Edmx xmlns:edmx='http://docs.oasis-open.org/odata/ns/edmx' Version='4.0'><edmx:DataServices>"
            + "<Schema xmlns='http://docs.oasis-open.org/odata/ns/edm' Namespace='Demo'>" + schema
            + "<EntityContainer Name='C'>" + container + "</EntityContainer></Schema></edmx:DataServices></edmx:Edmx>";
    }

    @Test
    void readsTheStandInsMetadataOverLoopback() throws Exception {
        ODataStub stub = new ODataStub(0, null, null);
        int port = stub.start(0);
        try {
            // The metadata is fetched over HTTP, as the driver would get it.
            String xml = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + "/$metadata")).build(),
                HttpResponse.BodyHandlers.ofString()).body();
            Recorder r = parse(xml);
            // Four records, the last being the function import.
            assertEquals(4, r.records.size());
            Map<String, List<String>> c = r.set("Customers");
            assertEquals(List.of("Customers"), r.records.get(0).get("entityset"));
            assertEquals(List.of("Customer"), c.get("entityname"));
            // Keys are qualified by the namespace, as in Demo.ID, while property names stay bare.
            assertEquals(List.of("Demo.ID"), c.get("key#"));
            // Property lists are alphabetical and parallel: index 1 is ID, Edm.Int32, not nullable
            // and the key.
            assertEquals(List.of("City", "ID", "Name", "Vip"), c.get("property_name#"));
            assertEquals(List.of("Edm.String", "Edm.Int32", "Edm.String", "Edm.Boolean"), c.get("property_type#"));
            assertEquals(List.of("true", "false", "false", "true"), c.get("property_nullable#"));
            // A property without MaxLength gets an empty string, which keeps the list parallel.
            assertEquals(List.of("40", "", "50", ""), c.get("property_maxlength#"));
            assertEquals(List.of("false", "true", "false", "false"), c.get("property_iskey#"));
            assertEquals(List.of("Orders"), c.get("navigationproperty_entityset#"));
            assertEquals(List.of("true"), c.get("navigationproperty_iscollection#"));
            assertEquals(List.of("4.0"), c.get("odataversion"));
            Map<String, List<String>> o = r.set("Orders");
            // Extra facets are joined with commas, names and values in the same order:
            // Precision,Scale and 10,2.
            assertEquals(List.of("Precision,Scale"), o.get("property_otherattrnames#").subList(0, 1));
            assertEquals(List.of("10,2"), o.get("property_otherattrvalues#").subList(0, 1));
            assertEquals(List.of("false"), o.get("navigationproperty_iscollection#"));
            // The referenced property is qualified by the target set, as in Customers.ID.
            assertEquals(List.of("Customers.ID"), o.get("navigationproperty_constraintreferencedproperties#"));
            assertEquals(List.of("CustomerID"), o.get("navigationproperty_constraintproperties#"));
            assertEquals(List.of("OrderTotal"), r.records.get(3).get("functionimport_name"));
        } finally {
            stub.stop();
        }
    }

    @Nested
    class Versions {
        /**
         * An older-format document whose Order type also has Lost, a navigation through an
         * association no schema declares.
         */
        static final String V3 = "<edmx:Edmx Version='1.0' xmlns:edmx='http://schemas.microsoft.com/ado/2007/06/edmx'>"
            + "<edmx:DataServices m:DataServiceVersion='3.0' xmlns:m='http://schemas.microsoft.com/ado/2007/08/dataservices/metadata'>"
            + "<Schema Namespace='Shop' xmlns='http://schemas.microsoft.com/ado/2009/11/edm'>"
            + "<EntityType Name='Customer'><Key><PropertyRef Name='ID'/></Key><Property Name='ID' Type='Edm.Int32' Nullable='false'/>"
            + "<NavigationProperty Name='Orders' Relationship='Shop.Customer_Orders' FromRole='C' ToRole='O'/></EntityType>"
            + "<EntityType Name='Order'><Key><PropertyRef Name='OrderID'/></Key><Property Name='OrderID' Type='Edm.Int64' Nullable='false'/>"
            + "<Property Name='CustomerID' Type='Edm.Int32'/>"
            + "<NavigationProperty Name='Customer' Relationship='Shop.Customer_Orders' FromRole='O' ToRole='C'/>"
            + "<NavigationProperty Name='Lost' Relationship='Shop.Nowhere' FromRole='O' ToRole='X'/></EntityType>"
            + "<Association Name='Customer_Orders'><End Type='Shop.Customer' Role='C' Multiplicity='1'/><End Type='Shop.Order' Role='O' Multiplicity='*'/>"
            + "<ReferentialConstraint><Principal Role='C'><PropertyRef Name='ID'/></Principal><Dependent Role='O'><PropertyRef Name='CustomerID'/></Dependent></ReferentialConstraint></Association>"
            + "<EntityContainer Name='C'><EntitySet Name='Customers' EntityType='Shop.Customer'/><EntitySet Name='Orders' EntityType='Shop.Order'/>"
            + "<FunctionImport Name='Total' ReturnType='Edm.Decimal' m:HttpMethod='GET'><Parameter Name='CustomerID' Type='Edm.Int32' Mode='In' Nullable='false'/>"
            + "<Parameter Name='Note' Type='Edm.String' MaxLength='max'/></FunctionImport></EntityContainer></Schema></edmx:DataServices></edmx:Edmx>";

        @Test
        void beforeVersion4TargetsComeFromAssociations() throws Exception {
            Recorder r = parse(V3);
            Map<String, List<String>> c = r.set("Customers"), o = r.set("Orders");
            // Taken from m:DataServiceVersion.
            assertEquals(List.of("3.0"), c.get("odataversion"));
            assertEquals(List.of("Orders"), c.get("navigationproperty_entityset#"));
            assertEquals(List.of("true"), c.get("navigationproperty_iscollection#"));
            // Before version 4 the constraint comes from the Association's ReferentialConstraint.
            // It is reported on the dependent set, Orders, under association_ names, and
            // Customers, the principal, gets none.
            assertEquals(List.of("Customers.ID"), o.get("association_constraintreferencedproperties#"));
            assertEquals(List.of("CustomerID"), o.get("association_constraintproperties#"));
            assertNull(c.get("association_constraintproperties#"));
            // every navigation list has one entry per navigation property, also for an unknown association
            assertEquals(List.of("Customer", "Lost"), o.get("navigationproperty_name#"));
            assertEquals(2, o.get("navigationproperty_entityset#").size());
            // Customer resolves through the association ends: role C has multiplicity 1, so the
            // target is Customers and not a collection.
            assertEquals(List.of("Customers", "false"), List.of(o.get("navigationproperty_entityset#").get(0), o.get("navigationproperty_iscollection#").get(0)));
        }

        @Test
        void functionImportParametersAreIndexed() throws Exception {
            // The function import follows the two entity sets.
            Map<String, List<String>> f = parse(V3).records.get(2);
            assertEquals(List.of("Total"), f.get("functionimport_name"));
            assertEquals(List.of("Edm.Decimal"), f.get("functionimport_returntype"));
            assertEquals(List.of("true"), f.get("functionimport_issideeffecting"));
            assertEquals(List.of("CustomerID", "Note"), f.get("functionimport_param_name#"));
            // Nullable='false' gives false; Note states no Nullable and gives true.
            assertEquals(List.of("false", "true"), f.get("functionimport_param_nullable#"));
            // Both MaxLength='max' and a missing MaxLength give 0.
            assertEquals(List.of("0", "0"), f.get("functionimport_param_maxlength#"));
        }

        @Test
        void onlyVersion4RootSwitchesAndBadXmlIsReported() throws Exception {
            // Version='4.01' is not 4.0, so the document is read the older way and reports 3.0.
            Recorder r = parse(v4("<EntityType Name='T'><Key><PropertyRef Name='K'/></Key><Property Name='K' Type='Edm.String'/></EntityType>",
                "<EntitySet Name='Ts' EntityType='Demo.T'/>").replace("Version='4.0'", "Version='4.01'"));
            assertEquals(List.of("3.0"), r.records.get(0).get("odataversion"));
            // Malformed XML surfaces as ProviderException.
            assertThrows(ProviderException.class, () -> parse("<edmx:Edmx><unclosed></edmx:Edmx>"));
        }
    }

    @Nested
    class Types {
        /**
         * Address derives from Place, so Home also inherits Zip; Color is a flags enum.
         */
        static final String SCHEMA = "<EntityType Name='P'><Key><PropertyRef Name='Id'/></Key><Property Name='Id' Type='Edm.Guid'/>"
            + "<Property Name='Tags' Type='Collection(Edm.String)'/><Property Name='Color' Type='Demo.Color'/>"
            + "<Property Name='Home' Type='Demo.Address'/></EntityType>"
            + "<EnumType Name='Color' IsFlags='true'><Member Name='Red' Value='1'/></EnumType>"
            + "<ComplexType Name='Place'><Property Name='Zip' Type='Edm.String' MaxLength='9'/></ComplexType>"
            + "<ComplexType Name='Address' BaseType='Demo.Place'><Property Name='Street' Type='Edm.String'/></ComplexType>";

        @Test
        void collectionsEnumsAndComplexTypesAreMapped() throws Exception {
            Map<String, List<String>> p = parse(v4(SCHEMA, "<EntitySet Name='Ps' EntityType='Demo.P'/>")).set("Ps");
            // The complex property Home stays and also expands into Home.Street and Home.Zip, all
            // sorted with the rest.
            assertEquals(List.of("Color", "Home", "Home.Street", "Home.Zip", "Id", "Tags"), p.get("property_name#"));
            // Enum Color becomes Demo.Color.Edm.String, sub-properties carry their owner
            // Demo.Address, and Collection(Edm.String) is unwrapped to Edm.String with
            // iscollection true at Tags.
            assertEquals(List.of("Demo.Color.Edm.String", "Demo.Address", "Demo.Address.Edm.String", "Demo.Address.Edm.String", "Edm.Guid", "Edm.String"),
                p.get("property_type#"));
            assertEquals(List.of("false", "false", "false", "false", "false", "true"), p.get("property_iscollection#"));
            // Index 3 is Home.Zip, which keeps MaxLength 9 from the base type Place.
            assertEquals(List.of("9"), p.get("property_maxlength#").subList(3, 4));
            // Only the flags enum Color is multiselect.
            assertEquals(List.of("true", "false", "false", "false", "false", "false"), p.get("property_multiselect#"));
            assertEquals(List.of("Red"), p.get("property_members#").subList(0, 1));
        }

        @Test
        void aTypeDeclaredInNoParsedSchemaStaysAsItIs() throws Exception {
            // Other.Point is declared in no schema, so its type is reported verbatim; P needs no
            // Key for this.
            Map<String, List<String>> p = parse(v4("<EntityType Name='P'><Property Name='Geo' Type='Other.Point'/></EntityType>",
                "<EntitySet Name='Ps' EntityType='Demo.P'/>")).set("Ps");
            assertEquals(List.of("Other.Point"), p.get("property_type#"));
        }
    }

    @Nested
    class Keys {
        /**
         * The key lists Order before No, the opposite of alphabetical order.
         */
        static final String SCHEMA = "<EntityType Name='Line'><Key><PropertyRef Name='Order'/><PropertyRef Name='No'/></Key>"
            + "<Property Name='Amount' Type='Edm.Decimal' Precision='9' Scale='2'/><Property Name='No' Type='Edm.Int16' Nullable='false' SRID='0'/>"
            + "<Property Name='Order' Type='Edm.Int64' Nullable='false'/></EntityType>";

        @Test
        void keysAreQualifiedRequiredAndMarked() throws Exception {
            Map<String, List<String>> l = parse(v4(SCHEMA, "<EntitySet Name='Lines' EntityType='Demo.Line'/>")).set("Lines");
            // key# keeps the Key element's order while property_name# is alphabetical.
            assertEquals(List.of("Demo.Order", "Demo.No"), l.get("key#"));
            assertEquals(List.of("Amount", "No", "Order"), l.get("property_name#"));
            assertEquals(List.of("false", "true", "true"), l.get("property_iskey#"));
            // Nullable='false' makes a property required; Amount, without it, is not.
            assertEquals(List.of("false", "true", "true"), l.get("property_required#"));
        }

        @Test
        void usePrimaryKeysPutsKeysFirstAndKeepsListsParallel() throws Exception {
            // Both sets share type Line; each must come out keys first, in key order, with every
            // list reordered alike.
            Recorder r = parse(v4(SCHEMA, "<EntitySet Name='Lines' EntityType='Demo.Line'/><EntitySet Name='More' EntityType='Demo.Line'/>"), "useprimarykeys", "true");
            for (Map<String, List<String>> l : List.of(r.set("Lines"), r.set("More"))) {
                assertEquals(List.of("Order", "No", "Amount"), l.get("property_name#"));
                assertEquals(List.of("true", "true", "false"), l.get("property_iskey#"));
                // Order has no extra facets, No has SRID and Amount has Precision,Scale, now in
                // key-first order.
                assertEquals(List.of("", "SRID", "Precision,Scale"), l.get("property_otherattrnames#"));
                assertEquals(List.of("", "0", "9,2"), l.get("property_otherattrvalues#"));
            }
        }

        @Test
        void entitySetInputSelectsOneSetIgnoringCase() throws Exception {
            // Lower-case other still selects the set Other, so only one record is made.
            Recorder r = parse(v4(SCHEMA, "<EntitySet Name='Lines' EntityType='Demo.Line'/><EntitySet Name='Other' EntityType='Demo.Line'/>"),
                "entityset", "other", "sortcolumns", "false");
            assertEquals(1, r.records.size());
            assertEquals(List.of("Amount", "No", "Order"), r.records.get(0).get("property_name#"));
        }
    }
}
