/*
 * Reads an EDMX/CSDL metadata document through an event-driven XmlParser and turns it into output
 * records on the CallHandler. onStartElement and onEndElement keep a slash-joined path of
 * unprefixed element names. They fill shared vectors and lookup tables with entity types, sets,
 * singletons, complex and enum types, associations, functions and function imports, and they store
 * exceptions in parseError instead of throwing them. After the parse, parse() resolves properties
 * whose types were declared later in the document and sorts sets and imports by name. It then
 * pushes one record per entity set, followed by one per function import. All state lives in the
 * instance and is never cleared, so a second parse appends to what the first one left.
 */
package LorbeRo;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Acts as its own XmlHandler: the attribute reader calls back into onStartElement and
 * onEndElement, and those callbacks read the current element's attributes from that same reader.
 */
public class EdmxMetadataParser extends ODataProcessor implements XmlHandler {

    /**
     * Drives the callbacks and also supplies the attributes of the element being started, which
     * onStartElement reads through getAttribute.
     */
    XmlParser attributeReader = new XmlParser();
    /**
     * Index of the last EntityType started: -1 before the first, which becomes 0. Keys, properties
     * and navigation properties attach to the type at this index, so they must appear inside that
     * EntityType.
     */
    private int entityIndex = -1;
    /**
     * One index over complexTypes shared by ComplexType and EnumType; Property and Member children
     * are added to the entry at this index.
     */
    private int complexTypeIndex = -1;
    /**
     * Namespace of the current Schema, used to qualify type, key, association and function names,
     * e.g. NS.Customer.
     */
    private String namespace = "";
    /**
     * Path of unprefixed element names from the root, e.g.
     * /Edmx/DataServices/Schema/EntityType/Property. Each start tag appends a segment and each end
     * tag removes one.
     */
    private String elementPath = "";
    /**
     * Maps a qualified entity type name to its index in entityTypes; parse() resolves each set's
     * EntityType attribute through it.
     */
    private Hashtable entityIndexByName = new Hashtable();
    /**
     * Filled only below version 4.0. Maps an entity type to its set name, and a later set of the
     * same type replaces the earlier one.
     */
    private Hashtable entitySetByType = new Hashtable();
    /**
     * Maps a qualified complex or enum type name to its index in complexTypes.
     */
    private Hashtable typeIndexByName = new Hashtable();
    /**
     * Maps a namespace-qualified association name to the association; it is matched against a
     * navigation property's Relationship value.
     */
    private Hashtable associationsByName = new Hashtable();
    /**
     * Properties whose non-Edm type was not yet declared when the property was read; parse()
     * resolves them after the whole document is seen.
     */
    private Vector pendingTypeRefs = new Vector();
    private Vector entityTypes = new Vector();
    private Vector complexTypes = new Vector();
    private Vector associations = new Vector();
    private Vector entitySets = new Vector();
    private Vector functionImports = new Vector();
    // version 4.0 functions and actions by qualified name; their imports take their parameters
    private Hashtable functionsByName = new Hashtable();
    /**
     * The Function or Action whose Parameter children are currently being read.
     */
    private FunctionImportInfo currentFunction;
    /**
     * When false, keys, properties, navigation properties, complex types and enum types are not
     * read, so records carry only set, type and function data.
     */
    private boolean collectProperties;
    /**
     * Empty means every entity set is emitted; otherwise only the set whose name matches, ignoring
     * case, is emitted.
     */
    private String entitySetFilter = "";
    /**
     * Lowercase names of the attributes that PropertyInfo keeps as its standard fields; every
     * other attribute goes into otherAttrNames and otherAttrValues.
     */
    private Vector standardPropertyAttributes = new Vector();
    /**
     * Holds the first exception raised in a callback. Once it is set, later callbacks do nothing,
     * and parse() rethrows it.
     */
    private Exception parseError = null;

    public EdmxMetadataParser(CallHandler context) throws ProviderException {
        this.context = context;

        // The names are lowercase because each attribute name is lowercased before this list is
        // searched.
        this.standardPropertyAttributes.add("name");
        this.standardPropertyAttributes.add("type");
        this.standardPropertyAttributes.add("nullable");
        this.standardPropertyAttributes.add("unicode");
        this.standardPropertyAttributes.add("maxlength");
    }

    /**
     * Runs the whole pass: it parses the XML through the callbacks, rethrows any stored error,
     * resolves pending type references and then writes records. parseProperties decides whether
     * property-level elements are collected. A ProviderException from a callback is rethrown
     * unchanged, and any other exception is wrapped with the code "xml".
     */
    public void parse(String xmlData, boolean parseProperties) throws ProviderException {
        this.collectProperties = parseProperties;
        this.attributeReader.setHandler(this);
        // Validation and namespace processing are off; stripPrefix removes prefixes from element
        // names when the path is built.
        this.attributeReader.setValidating(false);
        this.attributeReader.setNamespaceAware(false);
        // The entityset input limits output to one set; a null or empty value keeps the default of
        // every set.
        if (!StringUtils.isNullOrEmpty(this.context.getInput("entityset"))) {
            this.entitySetFilter = this.context.getInput("entityset");
        }
        // Properties are sorted by name unless sortcolumns is given as false.
        boolean sortProperties = StringUtils.toBoolean(this.context.getInput("sortcolumns"), true);
        // The callbacks fire during this call. They store exceptions instead of throwing them, so
        // errors show up only after it returns.
        this.attributeReader.parse(xmlData);
        if (this.parseError != null) {
            if (this.parseError instanceof ProviderException) {
                throw (ProviderException)this.parseError;
            }
            throw new ProviderException("xml", StringUtils.getMessage(this.parseError));
        }
        // Every type is known at this point, so each pending reference is looked up again. An enum
        // type tags the property, and a complex type appends its flattened properties to the same
        // entity type.
        if (this.collectProperties) {
            for (int i = 0; i < this.pendingTypeRefs.size(); ++i) {
                PendingTypeRef typeRef = (PendingTypeRef)this.pendingTypeRefs.get(i);
                // entityIndex and propertyIndex were recorded when the property was added. Later
                // additions only append, so the indexes still point at that property.
                PropertyInfo property = (PropertyInfo)((EntityTypeInfo)this.entityTypes.get(typeRef.entityIndex)).properties.get(typeRef.propertyIndex);
                // A type declared in no parsed schema leaves the property as it is.
                if (!this.typeIndexByName.containsKey(typeRef.typeName)) continue;
                // An enum declared later is tagged as when it is declared first.
                if (this.complexTypes.get((Integer)this.typeIndexByName.get(typeRef.typeName)) instanceof EnumTypeInfo) {
                    property.type = property.type + ".Edm.String";
                    continue;
                }
                // The flattened entries go to the end of the entity type's properties, after the
                // complex property itself.
                this.addComplexProperties((Integer)this.typeIndexByName.get(typeRef.typeName), property, typeRef.entityIndex);
            }
        }
        // Sets and singletons are emitted in name order.
        this.entitySets = this.sortEntitySets(this.entitySets);
        // With useprimarykeys true, key properties are written first, in key order, and the rest
        // follow.
        boolean usePrimaryKeys = StringUtils.toBoolean(this.context.getInput("useprimarykeys"), false);
        for (int i = 0; i < this.entitySets.size(); ++i) {
            EntitySetInfo entitySet = (EntitySetInfo)this.entitySets.get(i);
            // When a filter is set, only the set whose name matches it, ignoring case, continues.
            if (!this.entitySetFilter.equals("") && (StringUtils.isNullOrEmpty(this.entitySetFilter) || !this.entitySetFilter.equalsIgnoreCase(entitySet.name))) continue;
            // The set's EntityType value must be a qualified name declared as an EntityType, e.g.
            // NS.Customer, for this lookup to find it.
            EntityTypeInfo entityType = (EntityTypeInfo)this.entityTypes.elementAt((Integer)this.entityIndexByName.get(entitySet.entityType));
            if (sortProperties) {
                // Sorting replaces the type's own vector, so another set of the same type finds it
                // already sorted.
                entityType.properties = this.sortProperties(entityType.properties);
            }
            this.context.setOutput("entityname", entityType.name);
            this.context.setOutput("entityset", entitySet.name);
            this.context.setOutput("schemanamespace", entityType.namespace);
            // Holds the current key as written to key#.
            String property = "";
            // Keys are taken out of a copy, because another set of the same type needs all the
            // properties again.
            Vector properties = (Vector)entityType.properties.clone();
            for (int k = 0; k < entityType.keys.size(); ++k) {
                // Keys are stored and written in qualified form, e.g. NS.ID.
                this.context.setOutput("key#", property = (String)entityType.keys.get(k));
                if (!usePrimaryKeys) continue;
                for (int p = 0; p < properties.size(); ++p) {
                    PropertyInfo prop = (PropertyInfo)properties.get(p);
                    // A key matches a property when it equals the namespace plus the property
                    // name, e.g. key NS.ID and property ID.
                    if (!property.equals(entityType.namespace + "." + prop.name)) continue;
                    this.context.setOutput("property_name#", prop.name);
                    this.context.setOutput("property_nullable#", prop.nullable);
                    this.context.setOutput("property_type#", prop.type);
                    this.context.setOutput("property_maxlength#", prop.maxLength);
                    this.context.setOutput("property_precision#", prop.precision);
                    this.context.setOutput("property_scale#", prop.scale);
                    this.context.setOutput("property_unicode#", prop.unicode);
                    this.context.setOutput("property_required#", prop.required);
                    this.context.setOutput("property_iskey#", "true");
                    this.context.setOutput("property_iscollection#", "" + prop.isCollection);
                    this.context.setOutput("property_otherattrnames#", prop.otherAttrNames);
                    this.context.setOutput("property_otherattrvalues#", prop.otherAttrValues);
                    // Each property row also gets the enum outputs, so those lists stay one entry
                    // per property, like property_name#.
                    this.emitEnumMembers(prop.type);
                    // Removing the match keeps the key property from being written again below,
                    // and the break avoids stepping past the shifted element.
                    properties.removeElementAt(p);
                    break;
                }
            }
            // Writes the properties that remain, which is all of them when useprimarykeys is
            // false.
            for (int k = 0; k < properties.size(); ++k) {
                PropertyInfo prop = (PropertyInfo)properties.get(k);
                this.context.setOutput("property_name#", prop.name);
                this.context.setOutput("property_nullable#", prop.nullable);
                this.context.setOutput("property_type#", prop.type);
                this.context.setOutput("property_maxlength#", prop.maxLength);
                this.context.setOutput("property_precision#", prop.precision);
                this.context.setOutput("property_scale#", prop.scale);
                this.context.setOutput("property_unicode#", prop.unicode);
                this.context.setOutput("property_required#", prop.required);
                // iskey is true when the qualified property name is among the type's keys.
                this.context.setOutput("property_iskey#", "" + entityType.keys.contains(entityType.namespace + "." + prop.name));
                this.context.setOutput("property_iscollection#", "" + prop.isCollection);
                this.context.setOutput("property_otherattrnames#", prop.otherAttrNames);
                this.context.setOutput("property_otherattrvalues#", prop.otherAttrValues);
                this.emitEnumMembers(prop.type);
            }
            // The emitted target set, cardinality and constraints depend on odataVersion at output
            // time.
            for (int k = 0; k < entityType.navigationProperties.size(); ++k) {
                NavigationPropertyInfo navProp = entityType.navigationProperties.get(k);
                AssociationInfo association = (AssociationInfo)this.associationsByName.get(navProp.relationship);
                String constraintReferencedProperties = "";
                String constraintProperties = "";
                // Below 4.0, the target comes from the association: the end whose Role equals
                // ToRole gives the target type and its multiplicity.
                if (odataVersion < 4.0 && !StringUtils.isNullOrEmpty(navProp.relationship) && association != null) {
                    String relationTypeName = "";
                    String relationMultiplicity = "";
                    for (int p = 0; p < association.ends.size(); ++p) {
                        AssociationEnd endpoint = (AssociationEnd)association.ends.elementAt(p);
                        if (!endpoint.role.equals(navProp.toRole)) continue;
                        relationTypeName = endpoint.type;
                        relationMultiplicity = endpoint.multiplicity;
                        break;
                    }
                    // The related set is the set last registered for that end's type in
                    // entitySetByType.
                    String relatedEntitySet = (String)this.entitySetByType.get(relationTypeName);
                    this.context.setOutput("navigationproperty_entityset#", relatedEntitySet);
                    // Multiplicity 0..1 or 1 marks a single target, and anything else, such as *,
                    // marks a collection. Example: an end Orders with Multiplicity * gives
                    // iscollection true.
                    if (relationMultiplicity.equals("0..1") || relationMultiplicity.equals("1")) {
                        this.context.setOutput("navigationproperty_iscollection#", "false");
                    } else {
                        this.context.setOutput("navigationproperty_iscollection#", "true");
                    }
                } else if (odataVersion < 4.0) {
                    // No known association: empty entries keep the lists parallel to navigationproperty_name#.
                    this.context.setOutput("navigationproperty_entityset#", "");
                    this.context.setOutput("navigationproperty_iscollection#", "false");
                } else if (odataVersion >= 4.0) {
                    String relatedEntitySet;
                    String typeName = navProp.type;
                    // Collection(NS.Order) marks a collection, and the wrapper is stripped to
                    // leave NS.Order.
                    if (typeName.startsWith("Collection(")) {
                        this.context.setOutput("navigationproperty_iscollection#", "true");
                        typeName = typeName.substring("Collection(".length());
                        typeName = typeName.substring(0, typeName.length() - 1);
                    } else {
                        this.context.setOutput("navigationproperty_iscollection#", "false");
                    }
                    // The related set comes from the NavigationPropertyBinding of this entity set
                    // whose Path equals the property name, not from the entity type.
                    this.context.setOutput("navigationproperty_entityset#", relatedEntitySet = (String)entitySet.navigationBindings.get(navProp.name));
                    // Constraints are written only when the binding points to another, non-empty
                    // set. Example: binding Target Orders with Property CustomerID and
                    // ReferencedProperty ID gives Orders.ID and CustomerID. Several constraints
                    // are joined with commas in the same order.
                    if (!(StringUtils.isNullOrEmpty(relatedEntitySet) || relatedEntitySet.equals(entitySet.name))) {
                        for (int l = 0; l < navProp.constraints.size(); ++l) {
                            if (l > 0) {
                                constraintReferencedProperties = constraintReferencedProperties + ",";
                                constraintProperties = constraintProperties + ",";
                            }
                            constraintReferencedProperties = constraintReferencedProperties + entitySet.navigationBindings.get(navProp.name) + "." + navProp.constraints.elementAt(l).referencedProperty;
                            constraintProperties = constraintProperties + navProp.constraints.elementAt(l).property;
                        }
                    }
                }
                // These are written for every navigation property whatever the version; fields not
                // read for the detected version are not filled from the document.
                this.context.setOutput("navigationproperty_name#", navProp.name);
                this.context.setOutput("navigationproperty_torole#", navProp.toRole);
                this.context.setOutput("navigationproperty_fromrole#", navProp.fromRole);
                this.context.setOutput("navigationproperty_relationship#", navProp.relationship);
                this.context.setOutput("navigationproperty_type#", navProp.type);
                this.context.setOutput("navigationproperty_nullable#", navProp.nullable);
                this.context.setOutput("navigationproperty_partner#", navProp.partner);
                this.context.setOutput("navigationproperty_containstarget#", "" + navProp.containsTarget);
                this.context.setOutput("navigationproperty_constraintreferencedproperties#", constraintReferencedProperties);
                this.context.setOutput("navigationproperty_constraintproperties#", constraintProperties);
            }
            // Adds constraints from associations in which this entity type is the dependent end.
            for (int k = 0; k < this.associations.size(); ++k) {
                AssociationInfo association = (AssociationInfo)this.associations.elementAt(k);
                // Skipped unless the principal and dependent PropertyRef lists are non-empty and
                // of equal length, so that they pair up by position.
                if (association.constraint.principalProperties.size() == 0 || association.constraint.principalProperties.size() != association.constraint.dependentProperties.size()) continue;
                // Only the first two ends are read. They are swapped when this entity type is the
                // second end, and a type matches by its qualified name or its bare name.
                AssociationEnd endPoint1 = (AssociationEnd)association.ends.elementAt(0);
                AssociationEnd endPoint2 = (AssociationEnd)association.ends.elementAt(1);
                if (endPoint2.type.equals(entityType.namespace + "." + entityType.name) || endPoint2.type.equals(entityType.name)) {
                    AssociationEnd temp = endPoint2;
                    endPoint2 = endPoint1;
                    endPoint1 = temp;
                }
                // Kept only if endPoint1 is this type, endPoint2 is another type with a registered
                // set, and this type has the dependent role. Example: dependent Order and
                // principal Customer with set Customers, principal ID and dependent CustomerID
                // give Customers.ID and CustomerID.
                if (!((endPoint1.type.equals(entityType.namespace + "." + entityType.name) || endPoint1.type.equals(entityType.name)) && !endPoint2.type.equals(entityType.namespace + "." + entityType.name) && !endPoint2.type.equals(entityType.name) && this.entitySetByType.containsKey(endPoint2.type) && association.constraint.dependentRole.equals(endPoint1.role))) continue;
                String constraintReferencedProperties = "";
                String constraintProperties = "";
                for (int l = 0; l < association.constraint.principalProperties.size(); ++l) {
                    if (l > 0) {
                        constraintReferencedProperties = constraintReferencedProperties + ",";
                        constraintProperties = constraintProperties + ",";
                    }
                    // Each principal property is prefixed with the principal's set name;
                    // entitySetByType is filled only below 4.0.
                    constraintReferencedProperties = constraintReferencedProperties + this.entitySetByType.get(endPoint2.type) + "." + association.constraint.principalProperties.elementAt(l);
                    constraintProperties = constraintProperties + association.constraint.dependentProperties.elementAt(l);
                }
                this.context.setOutput("association_constraintreferencedproperties#", constraintReferencedProperties);
                this.context.setOutput("association_constraintproperties#", constraintProperties);
            }
            // odataVersion is inherited state; it is set to 4.0 when the Edmx root declares
            // Version 4.0.
            this.context.setOutput("odataversion", "" + odataVersion);
            // Pushes one record for each emitted set or singleton.
            this.context.pushRecord();
        }
        // Function imports follow all set records, in name order, with one record each.
        this.functionImports = this.sortFunctionImports(this.functionImports);
        for (int i = 0; i < this.functionImports.size(); ++i) {
            FunctionImportInfo fi = (FunctionImportInfo)this.functionImports.get(i);
            this.context.setOutput("functionimport_name", fi.name);
            this.context.setOutput("functionimport_entityset", fi.entitySet);
            this.context.setOutput("functionimport_entitysetpath", fi.entitySetPath);
            this.context.setOutput("functionimport_httpmethod", fi.httpMethod);
            this.context.setOutput("functionimport_returntype", fi.returnType);
            this.context.setOutput("functionimport_isbindable", "" + fi.isBindable);
            this.context.setOutput("functionimport_iscomposable", "" + fi.isComposable);
            this.context.setOutput("functionimport_issideeffecting", "" + fi.isSideEffecting);
            // Parameters use indexed outputs keyed by their position k, unlike the other outputs
            // in this method.
            for (int k = 0; k < fi.parameters.size(); ++k) {
                FunctionParameterInfo parameter = (FunctionParameterInfo)fi.parameters.get(k);
                this.context.setIndexedOutput("functionimport_param_mode#", parameter.mode, k);
                this.context.setIndexedOutput("functionimport_param_name#", parameter.name, k);
                this.context.setIndexedOutput("functionimport_param_type#", parameter.type, k);
                this.context.setIndexedOutput("functionimport_param_maxlength#", "" + parameter.maxLength, k);
                this.context.setIndexedOutput("functionimport_param_nullable#", "" + parameter.nullable, k);
                this.context.setIndexedOutput("functionimport_param_precision#", "" + parameter.precision, k);
                this.context.setIndexedOutput("functionimport_param_scale#", "" + parameter.scale, k);
                this.context.setIndexedOutput("functionimport_param_srid#", "" + parameter.srid, k);
            }
            this.context.pushRecord();
        }
    }

    /**
     * Writes multiselect, values and members for one property row. A type that is not an enum
     * gives false and two empty strings, so these lists keep one entry per property.
     */
    private void emitEnumMembers(String propertyType) throws ProviderException {
        String enumMembersStr = "";
        String enumValuesStr = "";
        boolean isFlags = false;
        // Enum properties carry a .Edm.String tag, e.g. NS.Color.Edm.String, and cutting at the
        // tag restores NS.Color. The test is > 0, so a type that starts with .Edm. stays whole.
        if (propertyType.indexOf(".Edm.") > 0) {
            propertyType = propertyType.substring(0, propertyType.indexOf(".Edm."));
        }
        if (this.typeIndexByName.containsKey(propertyType)) {
            int complexTypeIndexFromProperty = (Integer)this.typeIndexByName.get(propertyType);
            if (this.complexTypes.get(complexTypeIndexFromProperty) instanceof EnumTypeInfo) {
                EnumTypeInfo t = (EnumTypeInfo)this.complexTypes.get(complexTypeIndexFromProperty);
                // Members come out in Hashtable enumeration order, which need not match the
                // document. Names and values are joined in the same pass, so the two lists stay
                // paired: Red=1 and Blue=2 may give Blue,Red and 2,1.
                Enumeration enummembers = t.members.keys();
                while (enummembers.hasMoreElements()) {
                    if (enumMembersStr.length() > 0) {
                        enumMembersStr = enumMembersStr + ",";
                        enumValuesStr = enumValuesStr + ",";
                    }
                    String enummember = (String)enummembers.nextElement();
                    enumMembersStr = enumMembersStr + enummember;
                    enumValuesStr = enumValuesStr + t.members.get(enummember);
                }
                // The IsFlags value of the enum becomes property_multiselect#.
                isFlags = t.isFlags;
            }
        }
        this.context.setOutput("property_multiselect#", "" + isFlags);
        this.context.setOutput("property_values#", enumValuesStr);
        this.context.setOutput("property_members#", enumMembersStr);
    }

    /**
     * An insertion sort on case-sensitive String.compareTo into a new vector: each set goes before
     * the first element with a greater name, or else at the end. Equal names keep input order.
     * Example: b, a, b gives [b], then [a, b], then the second b passes both and is appended,
     * giving [a, b, b]. The cost grows with the square of the count.
     */
    private Vector sortEntitySets(Vector sets) {
        Vector result = new Vector();
        for (int i = 0; i < sets.size(); ++i) {
            EntitySetInfo current = (EntitySetInfo)sets.elementAt(i);
            boolean elementAdded = false;
            for (int j = 0; j < result.size(); ++j) {
                EntitySetInfo compare = (EntitySetInfo)result.elementAt(j);
                if (current.name.compareTo(compare.name) >= 0) continue;
                result.insertElementAt(current, j);
                elementAdded = true;
                break;
            }
            if (elementAdded) continue;
            result.add(current);
        }
        return result;
    }

    /**
     * The same insertion sort as sortEntitySets, keyed on the function import name.
     */
    private Vector sortFunctionImports(Vector imports) {
        Vector result = new Vector();
        for (int i = 0; i < imports.size(); ++i) {
            FunctionImportInfo current = (FunctionImportInfo)imports.elementAt(i);
            boolean elementAdded = false;
            for (int j = 0; j < result.size(); ++j) {
                FunctionImportInfo compare = (FunctionImportInfo)result.elementAt(j);
                if (current.name.compareTo(compare.name) >= 0) continue;
                result.insertElementAt(current, j);
                elementAdded = true;
                break;
            }
            if (elementAdded) continue;
            result.add(current);
        }
        return result;
    }

    /**
     * The same insertion sort, keyed on the property name. Flattened names such as Address.City
     * sort by their full string, with uppercase before lowercase.
     */
    private Vector sortProperties(Vector properties) {
        Vector result = new Vector();
        for (int i = 0; i < properties.size(); ++i) {
            PropertyInfo current = (PropertyInfo)properties.elementAt(i);
            boolean elementAdded = false;
            for (int j = 0; j < result.size(); ++j) {
                PropertyInfo compare = (PropertyInfo)result.elementAt(j);
                if (current.name.compareTo(compare.name) >= 0) continue;
                result.insertElementAt(current, j);
                elementAdded = true;
                break;
            }
            if (elementAdded) continue;
            result.add(current);
        }
        return result;
    }

    /**
     * These handlers are left empty because data comes only from element start and end events and
     * their attributes.
     */
    public void onCharacters(byte[] characters) {
    }

    public void onComment(String comment) {
    }

    public void onEntity(String entity) {
    }

    public void onLocation(int line, String column) {
    }

    public void onDoctype(String text, String[] systemLiterals) {
    }

    public void onText(String text) {
    }

    public void onDocument(String document) {
    }

    public void onRawText(String text) {
    }

    public void onProcessingInstruction(String target, String data) {
    }

    public void onAttribute(String name, String value) {
    }

    /**
     * Dispatches on the element name and the current path to build the model. The first matching
     * branch of the else-if chain wins, so the order of the branches matters. Everything runs
     * inside a try, so an exception is stored instead of passing into the XmlParser.
     */
    public void onStartElement(String uri, String localName, String elementName, boolean isStartTag) {
        try {
            if (this.parseError == null) {
                // The segment is appended before dispatch, so the endsWith and path tests below
                // include this element.
                this.elementPath = this.elementPath + "/" + this.stripPrefix(elementName);
                String version = "";
                // Only a root Edmx element whose Version is exactly 4.0 switches to the 4.0 rules,
                // and only elements after it see the switch; otherwise odataVersion keeps its
                // inherited value.
                if (this.elementPath.toLowerCase().equals("/edmx") && !StringUtils.isNullOrEmpty(version = this.attributeReader.getAttribute("Version")) && version.equals("4.0")) {
                    odataVersion = 4.0;
                    this.log(8, "Set detected ODataVersion based on $metadata to: " + odataVersion);
                }
                if (elementName.equals("Schema")) {
                    // This namespace applies to every following element until the next Schema.
                    this.namespace = this.attributeReader.getAttribute("Namespace");
                } else if (elementName.equals("EntityType")) {
                    // The index is raised before the add, so it equals the type's position in
                    // entityTypes.
                    ++this.entityIndex;
                    EntityTypeInfo entityType = new EntityTypeInfo();
                    entityType.name = this.attributeReader.getAttribute("Name");
                    entityType.namespace = this.namespace;
                    this.entityTypes.add(entityType);
                    this.entityIndexByName.put(this.namespace + "." + entityType.name, this.entityIndex);
                } else if (elementName.equals("EntitySet")) {
                    if (odataVersion < 4.0) {
                        // The key is the raw EntityType value, so it takes whatever qualified form
                        // the document uses.
                        this.entitySetByType.put(this.attributeReader.getAttribute("EntityType"), this.attributeReader.getAttribute("Name"));
                    }
                    EntitySetInfo set = new EntitySetInfo();
                    set.entityType = this.attributeReader.getAttribute("EntityType");
                    set.name = this.attributeReader.getAttribute("Name");
                    this.entitySets.add(set);
                } else if (elementName.equals("Singleton")) {
                    // Singletons are stored as entity sets with a flag, so they are sorted and
                    // emitted in the same way; Type plays the role of EntityType.
                    EntitySetInfo set = new EntitySetInfo();
                    set.entityType = this.attributeReader.getAttribute("Type");
                    set.name = this.attributeReader.getAttribute("Name");
                    set.isSingleton = true;
                    this.entitySets.add(set);
                } else if (elementName.equals("NavigationPropertyBinding")) {
                    ((EntitySetInfo)this.entitySets.elementAt(this.entitySets.size() - 1)).navigationBindings.put(this.attributeReader.getAttribute("Path"), this.attributeReader.getAttribute("Target"));
                } else if (elementName.equals("FunctionImport")) {
                    // A FunctionImport record is built from the import's own attributes; a later
                    // ReturnType or Parameter child adds to it.
                    FunctionImportInfo function = new FunctionImportInfo();
                    function.name = this.attributeReader.getAttribute("Name");
                    function.returnType = this.attributeReader.getAttribute("ReturnType");
                    function.entitySet = this.attributeReader.getAttribute("EntitySet");
                    function.entitySetPath = this.attributeReader.getAttribute("EntitySetPath");
                    // Each boolean flag is parsed only when it is present; otherwise the
                    // FunctionImportInfo default stays.
                    if (!StringUtils.isNullOrEmpty(this.attributeReader.getAttribute("IsBindable"))) {
                        function.isBindable = StringUtils.toBoolean(this.attributeReader.getAttribute("IsBindable"), function.isBindable);
                    }
                    if (!StringUtils.isNullOrEmpty(this.attributeReader.getAttribute("IsComposable"))) {
                        function.isComposable = StringUtils.toBoolean(this.attributeReader.getAttribute("IsComposable"), function.isComposable);
                    }
                    if (!StringUtils.isNullOrEmpty(this.attributeReader.getAttribute("IsSideEffecting"))) {
                        function.isSideEffecting = StringUtils.toBoolean(this.attributeReader.getAttribute("IsSideEffecting"), function.isSideEffecting);
                    }
                    function.httpMethod = this.attributeReader.getAttribute("HttpMethod");
                    // A 4.0 import names its Function or Action. The declaration's parameters
                    // vector is shared by reference, which works only when the declaration came
                    // earlier in the document.
                    String declared = this.attributeReader.getAttribute("Function") != null ? this.attributeReader.getAttribute("Function") : this.attributeReader.getAttribute("Action");
                    if (declared != null && this.functionsByName.containsKey(declared)) {
                        function.parameters = ((FunctionImportInfo)this.functionsByName.get(declared)).parameters;
                    }
                    this.functionImports.add(function);
                } else if (elementName.equals("Function") || elementName.equals("Action")) {
                    // Registered under the namespace-qualified name so that an import's Function
                    // or Action attribute can find it.
                    this.currentFunction = new FunctionImportInfo();
                    this.functionsByName.put(this.namespace + "." + this.attributeReader.getAttribute("Name"), this.currentFunction);
                } else if (elementName.equals("ReturnType") && this.elementPath.endsWith("FunctionImport/ReturnType")) {
                    // A ReturnType child of a FunctionImport overrides the type and entity set
                    // values read from the import element.
                    ReturnTypeInfo retType = new ReturnTypeInfo();
                    retType.entitySet = this.attributeReader.getAttribute("EntitySet");
                    retType.entitySetPath = this.attributeReader.getAttribute("EntitySetPath");
                    retType.type = this.attributeReader.getAttribute("Type");
                    FunctionImportInfo function = (FunctionImportInfo)this.functionImports.lastElement();
                    function.returnType = retType.type;
                    function.entitySet = retType.entitySet;
                    function.entitySetPath = retType.entitySetPath;
                } else if (elementName.equals("Parameter") && (this.elementPath.endsWith("FunctionImport/Parameter") || this.elementPath.endsWith("Function/Parameter") || this.elementPath.endsWith("Action/Parameter"))) {
                    FunctionParameterInfo parameter = new FunctionParameterInfo();
                    // Numeric and nullable attributes are converted only when present. A parameter
                    // under a FunctionImport goes to the last import, and one under a Function or
                    // Action goes to currentFunction.
                    if (!StringUtils.isNullOrEmpty(this.attributeReader.getAttribute("MaxLength"))) {
                        parameter.maxLength = StringUtils.toInt(this.attributeReader.getAttribute("MaxLength"));
                    }
                    if (!StringUtils.isNullOrEmpty(this.attributeReader.getAttribute("Nullable"))) {
                        parameter.nullable = StringUtils.toBoolean(this.attributeReader.getAttribute("Nullable"), parameter.nullable);
                    }
                    if (!StringUtils.isNullOrEmpty(this.attributeReader.getAttribute("Precision"))) {
                        parameter.precision = StringUtils.toInt(this.attributeReader.getAttribute("Precision"));
                    }
                    if (!StringUtils.isNullOrEmpty(this.attributeReader.getAttribute("Scale"))) {
                        parameter.scale = StringUtils.toInt(this.attributeReader.getAttribute("Scale"));
                    }
                    if (!StringUtils.isNullOrEmpty(this.attributeReader.getAttribute("SRID"))) {
                        parameter.srid = StringUtils.toInt(this.attributeReader.getAttribute("SRID"));
                    }
                    parameter.mode = this.attributeReader.getAttribute("Mode");
                    parameter.name = this.attributeReader.getAttribute("Name");
                    parameter.type = this.attributeReader.getAttribute("Type");
                    (this.elementPath.endsWith("FunctionImport/Parameter") ? (FunctionImportInfo)this.functionImports.lastElement() : this.currentFunction).parameters.add(parameter);
                } else if (elementName.equals("Association")) {
                    AssociationInfo association = new AssociationInfo();
                    association.name = this.attributeReader.getAttribute("Name");
                    this.associations.add(association);
                    // The qualified key, e.g. NS.Customer_Orders, is what a navigation property's
                    // Relationship value names.
                    this.associationsByName.put(this.namespace + "." + association.name, association);
                } else if (this.elementPath.endsWith("Association/End")) {
                    // An End is ignored if no Association has been started yet.
                    if (this.associations.size() > 0) {
                        AssociationEnd endpoint = new AssociationEnd();
                        endpoint.multiplicity = this.attributeReader.getAttribute("Multiplicity");
                        endpoint.role = this.attributeReader.getAttribute("Role");
                        endpoint.type = this.attributeReader.getAttribute("Type");
                        ((AssociationInfo)this.associations.lastElement()).ends.add(endpoint);
                    }
                } else if (this.elementPath.endsWith("Association/ReferentialConstraint/Principal")) {
                    ((AssociationInfo)this.associations.lastElement()).constraint.principalRole = this.attributeReader.getAttribute("Role");
                } else if (this.elementPath.endsWith("Association/ReferentialConstraint/Dependent")) {
                    ((AssociationInfo)this.associations.lastElement()).constraint.dependentRole = this.attributeReader.getAttribute("Role");
                } else if (this.elementPath.endsWith("Association/ReferentialConstraint/Principal/PropertyRef")) {
                    ((AssociationInfo)this.associations.lastElement()).constraint.principalProperties.add(this.attributeReader.getAttribute("Name"));
                } else if (this.elementPath.endsWith("Association/ReferentialConstraint/Dependent/PropertyRef")) {
                    ((AssociationInfo)this.associations.lastElement()).constraint.dependentProperties.add(this.attributeReader.getAttribute("Name"));
                } else if (this.collectProperties) {
                    // Key PropertyRefs match only at this exact lowercased path, and they are
                    // stored qualified, e.g. NS.ID.
                    if (elementName.equals("PropertyRef") && this.elementPath.toLowerCase().equals("/edmx/dataservices/schema/entitytype/key/propertyref")) {
                        ((EntityTypeInfo)this.entityTypes.get(this.entityIndex)).keys.add(this.namespace + "." + this.attributeReader.getAttribute("Name"));
                    } else if (elementName.equals("Property") && this.elementPath.toLowerCase().equals("/edmx/dataservices/schema/entitytype/property")) {
                        PropertyInfo property = new PropertyInfo();
                        property.name = this.attributeReader.getAttribute("Name");
                        property.type = this.attributeReader.getAttribute("Type");
                        property.nullable = this.attributeReader.getAttribute("Nullable");
                        property.unicode = this.attributeReader.getAttribute("Unicode");
                        property.maxLength = this.attributeReader.getAttribute("MaxLength");
                        property.precision = this.attributeReader.getAttribute("Precision");
                        property.scale = this.attributeReader.getAttribute("Scale");
                        // Collects every attribute that is not in standardPropertyAttributes,
                        // followed by a trailing comma.
                        for (int i = 0; i < this.attributeReader.getAttributeCount(); ++i) {
                            if (this.standardPropertyAttributes.indexOf(this.attributeReader.getAttributeName(i).toLowerCase()) != -1) continue;
                            property.otherAttrNames = property.otherAttrNames + this.attributeReader.getAttributeName(i) + ",";
                            property.otherAttrValues = property.otherAttrValues + this.attributeReader.getAttributeValue(i) + ",";
                        }
                        // Cutting at the last comma removes only the trailing one. Example:
                        // Precision=10 and Scale=2 give the names Precision,Scale and the values
                        // 10,2.
                        if (!StringUtils.isNullOrEmpty(property.otherAttrNames)) {
                            property.otherAttrNames = property.otherAttrNames.substring(0, property.otherAttrNames.lastIndexOf(','));
                            property.otherAttrValues = property.otherAttrValues.substring(0, property.otherAttrValues.lastIndexOf(','));
                        }
                        // required is true only for a property named by a PropertyRef that was
                        // already read, so it relies on Key coming before the properties.
                        if (((EntityTypeInfo)this.entityTypes.get(this.entityIndex)).keys.contains(this.namespace + "." + property.name)) {
                            property.required = "true";
                        } else {
                            property.required = "false";
                        }
                        ((EntityTypeInfo)this.entityTypes.get(this.entityIndex)).properties.add(property);
                        String complexPropertyType = property.type;
                        // Collection(NS.Addr) becomes NS.Addr with isCollection set.
                        if (property.type.indexOf("Collection(") == 0) {
                            complexPropertyType = complexPropertyType.substring("Collection(".length(), complexPropertyType.length() - 1);
                            property.type = complexPropertyType;
                            property.isCollection = true;
                        }
                        // Edm primitive types need no lookup; any other type is resolved now or
                        // later.
                        if (!property.type.startsWith("Edm.")) {
                            String propertyNamespace = complexPropertyType.substring(0, property.type.lastIndexOf('.'));
                            String propertyTypeName = complexPropertyType.substring(property.name.lastIndexOf('.') + 1);
                            // A type already declared is resolved now: an enum is tagged with
                            // .Edm.String, and a complex type is flattened into extra properties.
                            if (this.typeIndexByName.containsKey(property.type)) {
                                int complexTypeIndexFromProperty = (Integer)this.typeIndexByName.get(property.type);
                                if (this.complexTypes.get(complexTypeIndexFromProperty) instanceof EnumTypeInfo) {
                                    property.type = property.type + ".Edm.String";
                                } else {
                                    this.addComplexProperties(complexTypeIndexFromProperty, property, this.entityIndex);
                                }
                            } else {
                                // the type is declared later in the document; resolved after parsing
                                PendingTypeRef futureRef = new PendingTypeRef();
                                // The position of the property just added, used to find it again
                                // after parsing.
                                futureRef.entityIndex = this.entityIndex;
                                futureRef.propertyIndex = ((EntityTypeInfo)this.entityTypes.get(this.entityIndex)).properties.size() - 1;
                                futureRef.typeName = property.type;
                                this.pendingTypeRefs.add(futureRef);
                            }
                        }
                    } else if (elementName.equals("NavigationProperty")) {
                        NavigationPropertyInfo navProperty = new NavigationPropertyInfo();
                        navProperty.name = this.attributeReader.getAttribute("Name");
                        // Version 4.0 reads Type, Partner, Nullable and ContainsTarget, while
                        // older versions read the roles and the Relationship. The choice uses
                        // odataVersion as the root Edmx set it.
                        if (odataVersion >= 4.0) {
                            if (!StringUtils.isNullOrEmpty(this.attributeReader.getAttribute("containstarget"))) {
                                navProperty.containsTarget = StringUtils.toBoolean(this.attributeReader.getAttribute("containstarget"), false);
                            }
                            navProperty.partner = this.attributeReader.getAttribute("Partner");
                            navProperty.type = this.attributeReader.getAttribute("Type");
                            navProperty.nullable = this.attributeReader.getAttribute("Nullable");
                        } else {
                            navProperty.toRole = this.attributeReader.getAttribute("ToRole");
                            navProperty.fromRole = this.attributeReader.getAttribute("FromRole");
                            navProperty.relationship = this.attributeReader.getAttribute("Relationship");
                        }
                        ((EntityTypeInfo)this.entityTypes.get(this.entityIndex)).navigationProperties.add(navProperty);
                    } else if (elementName.equals("ReferentialConstraint") && odataVersion >= 4.0 && ((EntityTypeInfo)this.entityTypes.get(this.entityIndex)).navigationProperties.size() > 0) {
                        // A 4.0 ReferentialConstraint attaches to the last navigation property of
                        // the current type; one read before any navigation property is skipped.
                        NavigationPropertyInfo navProperty = ((EntityTypeInfo)this.entityTypes.get(this.entityIndex)).navigationProperties.lastElement();
                        ReferentialConstraintInfo constraint = new ReferentialConstraintInfo();
                        constraint.property = this.attributeReader.getAttribute("Property");
                        constraint.referencedProperty = this.attributeReader.getAttribute("ReferencedProperty");
                        navProperty.constraints.add(constraint);
                    } else if (elementName.equals("ComplexType")) {
                        ++this.complexTypeIndex;
                        ComplexTypeInfo complexType = new ComplexTypeInfo();
                        complexType.name = this.attributeReader.getAttribute("Name");
                        complexType.baseType = this.attributeReader.getAttribute("BaseType");
                        complexType.namespace = this.namespace;
                        this.complexTypes.add(complexType);
                        // Registered by qualified name, so properties read after this point
                        // resolve at once and earlier ones wait in pendingTypeRefs.
                        this.typeIndexByName.put(complexType.namespace + "." + complexType.name, this.complexTypeIndex);
                    } else if (elementName.equals("EnumType")) {
                        ++this.complexTypeIndex;
                        // Enums share complexTypes and its index with complex types, and callers
                        // tell them apart with instanceof EnumTypeInfo.
                        EnumTypeInfo enumType = new EnumTypeInfo();
                        enumType.name = this.attributeReader.getAttribute("Name");
                        if (!StringUtils.isNullOrEmpty(this.attributeReader.getAttribute("IsFlags"))) {
                            enumType.isFlags = StringUtils.toBoolean(this.attributeReader.getAttribute("IsFlags"), false);
                        }
                        if (!StringUtils.isNullOrEmpty(this.attributeReader.getAttribute("UnderlyingType"))) {
                            enumType.underlyingType = this.attributeReader.getAttribute("UnderlyingType");
                        }
                        enumType.namespace = this.namespace;
                        this.complexTypes.add(enumType);
                        this.typeIndexByName.put(enumType.namespace + "." + enumType.name, this.complexTypeIndex);
                    } else if (elementName.equals("Property") && this.elementPath.toLowerCase().equals("/edmx/dataservices/schema/complextype/property")) {
                        // Only name, type, nullable, unicode and maxlength are kept, and required
                        // is always false.
                        PropertyInfo property = new PropertyInfo();
                        property.name = this.attributeReader.getAttribute("Name");
                        property.type = this.attributeReader.getAttribute("Type");
                        property.nullable = this.attributeReader.getAttribute("Nullable");
                        property.unicode = this.attributeReader.getAttribute("Unicode");
                        property.maxLength = this.attributeReader.getAttribute("MaxLength");
                        property.required = "false";
                        ((ComplexTypeInfo)this.complexTypes.get(this.complexTypeIndex)).properties.add(property);
                    } else if (elementName.equals("Member") && this.elementPath.toLowerCase().equals("/edmx/dataservices/schema/enumtype/member")) {
                        ((EnumTypeInfo)this.complexTypes.get(this.complexTypeIndex)).members.put(this.attributeReader.getAttribute("Name"), this.attributeReader.getAttribute("Value"));
                    }
                }
            }
        }
        catch (Exception ex) {
            // Keeps the exception; every later callback then skips its work, and parse() reports
            // it.
            this.parseError = ex;
        }
    }

    public void onEndElement(String uri, String localName, String elementName, boolean isStartTag) {
        try {
            if (this.parseError == null) {
                // Drops the last segment, which keeps elementPath in step with the nesting of the
                // elements.
                this.elementPath = this.elementPath.substring(0, this.elementPath.lastIndexOf('/'));
            }
        }
        catch (Exception ex) {
            this.parseError = ex;
        }
    }

    /**
     * Appends one entry per property of the complex type to the entity type, then repeats for each
     * base type, so derived properties come first. Names and types are prefixed with the owning
     * property: Address of type NS.Address with City of type Edm.String gives Address.City and
     * NS.Address.Edm.String. A nested complex property is copied as one entry and is not expanded.
     */
    private void addComplexProperties(int complexTypeIndex, PropertyInfo property, int entityIndex) {
        Vector visitedTypes = new Vector();
        int typeIndex = complexTypeIndex;
        while (true) {
            visitedTypes.add(typeIndex);
            ComplexTypeInfo complexType = (ComplexTypeInfo)this.complexTypes.get(typeIndex);
            for (int i = 0; i < complexType.properties.size(); ++i) {
                PropertyInfo complexProperty = (PropertyInfo)complexType.properties.get(i);
                PropertyInfo convProperty = new PropertyInfo();
                convProperty.name = property.name + "." + complexProperty.name;
                convProperty.type = property.type + "." + complexProperty.type;
                convProperty.maxLength = complexProperty.maxLength;
                convProperty.nullable = complexProperty.nullable;
                convProperty.unicode = complexProperty.unicode;
                convProperty.required = complexProperty.required;
                ((EntityTypeInfo)this.entityTypes.get(entityIndex)).properties.add(convProperty);
            }
            // Stops at a type with no BaseType or with a base that was not declared in a parsed
            // schema.
            if (StringUtils.isNullOrEmpty(complexType.baseType) || !this.typeIndexByName.containsKey(complexType.baseType)) {
                break;
            }
            typeIndex = (Integer)this.typeIndexByName.get(complexType.baseType);
            // visitedTypes ends a BaseType cycle such as A, B, A once each type has been visited a
            // single time.
            if (visitedTypes.contains(typeIndex)) {
                break;
            }
        }
    }

    /**
     * Removes a prefix, e.g. edmx:Edmx gives Edmx, and returns names without a colon unchanged.
     */
    private String stripPrefix(String name) {
        if (name.indexOf(':') != -1) {
            return name.substring(name.indexOf(':') + 1);
        }
        return name;
    }
}
