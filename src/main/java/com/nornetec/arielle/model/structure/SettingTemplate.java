/*
 * Describes one setting: its type, a classifier, and a ValueSet that holds the current value and
 * decides which values are allowed. Static factories build each kind of ValueSet (ranged int,
 * float, text, boolean, enum, enum set), and the typed getters read the value through its string
 * form. Equality and hashing use only the setting type, so template layers treat two templates of
 * one type as the same setting. Jackson can't pick a concrete ValueSet class from the interface
 * alone, so getDeserializationModule registers a deserializer that chooses it from the
 * valuePrototype field.
 */
package com.nornetec.arielle.model.structure;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.Version;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.Module;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.nornetec.arielle.model.ConcreteSetting;
import com.nornetec.arielle.model.Setting;
import com.nornetec.arielle.model.types.SettingType;
import com.nornetec.arielle.util.StringUtils;
import com.google.common.base.Objects;
import com.google.common.collect.Sets;

import java.io.IOException;
import java.util.HashSet;

public class SettingTemplate implements SettingDefinition, Setting
{

  private final ValueSet valueSet;
  private final SettingClassifier settingClassifier;
  private final SettingType settingType;
  /**
   * Taken from the value set at construction and written to JSON so the deserializer can pick the
   * concrete value set class.
   */
  private final ValuePrototype valuePrototype;

  public SettingTemplate(SettingClassifier classifier, SettingType settingType, ValueSet valueSet)
  {
    this.valueSet = valueSet;
    this.settingClassifier = classifier;
    this.settingType = settingType;
    this.valuePrototype = valueSet.getValuePrototype();
  }

  @Override
  public int hashCode()
  {
    return Objects.hashCode(settingType);
  }

  /**
   * Only the type is compared, so templates of one type with different values or classifiers are
   * equal; this matches hashCode and is what lets TemplateLayer.getSettings drop a parent's
   * setting when a child has one of the same type.
   */
  @Override
  public boolean equals(Object obj)
  {
    boolean val = false;
    if (obj instanceof SettingTemplate)
    {
      SettingTemplate s = (SettingTemplate) obj;
      val = s.settingType == settingType;
    }
    return val;

  }

  @Override
  @JsonProperty("classifier")
  public SettingClassifier getSettingClassifier()
  {
    return settingClassifier;
  }

  @Override
  public SettingType getType()
  {
    return settingType;
  }

  @Override
  @JsonIgnore
  public Object getValue()
  {
    return valueSet.getValue();
  }

  @Override
  public String getRawName()
  {
    return null;
  }


  @Override
  @JsonIgnore
  public String getStringValue()
  {
    // A null value becomes "", which the numeric getters below turn into 0.
    Object value = getValue();
    return value != null ? String.valueOf(value) : "";
  }

  @Override
  @JsonIgnore
  public float getFloatValue()
  {
    // Parses the string form, so an Integer 42 reads as 42.0f, while text that is not a number,
    // such as a boolean's "true", throws NumberFormatException.
    String stringValue = getStringValue();
    return StringUtils.isNotEmpty(stringValue) ? Float.parseFloat(stringValue) : 0;
  }

  @Override
  @JsonIgnore
  public double getDoubleValue()
  {
    String stringValue = getStringValue();
    return StringUtils.isNotEmpty(stringValue) ? Double.parseDouble(stringValue) : 0;
  }

  @Override
  @JsonIgnore
  public int getIntValue()
  {
    String stringValue = getStringValue();
    return StringUtils.isNotEmpty(stringValue) ? Integer.parseInt(stringValue) : 0;
  }

  @Override
  @JsonIgnore
  public long getLongValue()
  {
    String stringValue = getStringValue();
    return StringUtils.isNotEmpty(stringValue) ? Long.parseLong(stringValue) : 0;
  }

  @Override
  @JsonIgnore
  public boolean getBooleanValue()
  {
    String stringValue = getStringValue();
    // Boolean.parseBoolean gives true only for "true" in any letter case; any other text,
    // including a number, gives false.
    return StringUtils.isNotEmpty(stringValue) ? Boolean.parseBoolean(getStringValue()) : false;
  }

  public ValuePrototype getValuePrototype()
  {
    return valuePrototype;
  }

  public ValueSet getValueSet()
  {
    return valueSet;
  }

  /**
   * Must be registered on the ObjectMapper before SettingTemplate JSON is read, since this class
   * has no Jackson creator of its own.
   */
  public static Module getDeserializationModule()
  {
    SimpleModule module = new SimpleModule("PolymorphicSettingDeserializerModule",
            new Version(1, 0, 0, null, null, null));
    module.addDeserializer(SettingTemplate.class, new SettingDeserializer());
    return module;
  }

  public static SettingTemplate positiveInteger(SettingClassifier classifier, SettingType type)
  {
    // Zero is inside the range, so this accepts all non-negative values.
    return rangedInteger(classifier, type, 0, Integer.MAX_VALUE);
  }

  public static SettingTemplate negativeInteger(SettingClassifier classifier, SettingType type)
  {
    // The range ends at zero, so zero is accepted here as well.
    return rangedInteger(classifier, type, Integer.MIN_VALUE, 0);
  }

  public static SettingTemplate integer(SettingClassifier classifier, SettingType type)
  {
    return rangedInteger(classifier, type, Integer.MIN_VALUE, Integer.MAX_VALUE);
  }

  public static SettingTemplate positiveInteger(SettingClassifier classifier, SettingType type,
          int value, boolean immutable)
  {
    return rangedInteger(classifier, type, Integer.valueOf(value), immutable, 0, Integer.MAX_VALUE);
  }

  public static SettingTemplate rangedInteger(SettingClassifier classifier, SettingType type,
          int min, int max)
  {
    return rangedInteger(classifier, type, null, false, min, max);
  }

  public static SettingTemplate rangedInteger(SettingClassifier classifier, SettingType type,
          Integer value, boolean immutable, int min, int max)
  {
    return new SettingTemplate(classifier, type,
            new IntegerValue(value, immutable, min, max));
  }

  public static SettingTemplate text(SettingClassifier classifier, SettingType type, String value,
          boolean immutable)
  {
    return new SettingTemplate(classifier, type, new TextValue(value, immutable));
  }

  public static SettingTemplate rangedFloat(SettingClassifier classifier, SettingType type,
          Float value, boolean immutable, float min, float max)
  {
    return new SettingTemplate(classifier, type, new FloatValue(value, immutable, min, max));
  }

  public static <T extends Enum<T>> SettingTemplate enumeration(SettingClassifier classifier,
          SettingType type,
          T value)
  {
    return enumeration(classifier, type, value, false);
  }

  public static <T extends Enum<T>> SettingTemplate enumeration(SettingClassifier classifier,
          SettingType type,
          T value, boolean immutable)
  {
    // value must be non-null; getDeclaringClass on null throws NullPointerException.
    return new SettingTemplate(classifier, type,
            new EnumValue(value, value.getDeclaringClass(), immutable));
  }

  public static SettingTemplate booleanValue(SettingClassifier classifier, SettingType type,
          boolean value, boolean immutable)
  {
    return new SettingTemplate(classifier, type,
            new BooleanValue(Boolean.valueOf(value), immutable));
  }

  public static <T extends Enum<T>> SettingTemplate enumerationSet(SettingClassifier classifier,
          SettingType type,
          Class<Enum<?>> enumClass)
  {
    // Starts with an empty mutable HashSet as the selected values.
    return enumerationSet(classifier, type, enumClass, Sets.newHashSet(), false);
  }

  public static <T extends Enum<T>> SettingTemplate enumerationSet(SettingClassifier classifier,
          SettingType type,
          Class<? extends Enum<?>> clazz, HashSet<? extends Enum<?>> value, boolean immutable)
  {
    return new SettingTemplate(classifier, type, new EnumSetValue(
            clazz, value, immutable));
  }

  @Override
  public ConcreteSetting toModelSetting()
  {
    // A null value maps to a null string in the ConcreteSetting rather than "".
    Object val = getValue();
    String s = val == null ? null : val.toString();
    return new ConcreteSetting(settingType, s);
  }

  @Override
  public String toString()
  {
    return "SettingTemplate [valueSet=" + valueSet + ", valuePrototype=" + valuePrototype
            + ", settingClassifier=" + settingClassifier + ", settingType=" + settingType + "]";
  }


  private static class SettingDeserializer extends StdDeserializer<SettingTemplate>
  {
    private static final long serialVersionUID = 2176031833222898164L;

    SettingDeserializer()
    {
      super(SettingTemplate.class);
    }

    @Override
    public SettingTemplate deserialize(JsonParser jp, DeserializationContext ctxt)
            throws IOException, JsonProcessingException
    {
      // Reads the whole object as a tree first, so valuePrototype can be read before valueSet is
      // parsed whatever the field order in the JSON.
      ObjectMapper mapper = (ObjectMapper) jp.getCodec();
      ObjectNode root = (ObjectNode) mapper.readTree(jp);
      JsonNode classifierField = root.get("classifier");
      JsonNode typeField = root.get("type");
      JsonNode prototypeField = root.get("valuePrototype");
      JsonNode valueSetField = root.get("valueSet");
      // A missing valuePrototype field gives a null node and a NullPointerException here; an
      // unknown name makes valueOf throw IllegalArgumentException.
      String prototypeValue = prototypeField.asText();
      ValuePrototype prototype = ValuePrototype.valueOf(prototypeValue);
      ValueSet valueSet;
      switch (prototype)
      {
        case BOOLEAN:
          valueSet = mapper.readValue(valueSetField.traverse(), BooleanValue.class);
          break;
        case ENUM:
          valueSet = mapper.readValue(valueSetField.traverse(), EnumValue.class);
          break;
        case ENUM_SET:
          valueSet = mapper.readValue(valueSetField.traverse(), EnumSetValue.class);
          break;
        case INTEGER:
          // IntegerValue's JSON is a single string such as "5,false,0,10", parsed by its string
          // constructor.
          valueSet = mapper.readValue(valueSetField.traverse(), IntegerValue.class);
          break;
        case FLOAT:
          valueSet = mapper.readValue(valueSetField.traverse(), FloatValue.class);
          break;
        case TEXT:
          valueSet = mapper.readValue(valueSetField.traverse(), TextValue.class);
          break;
        case FLOAT_LIST:
          valueSet = mapper.readValue(valueSetField.traverse(), FloatListValue.class);
          break;
        // LONG and BASE64_TEXT have no case above, so a setting with either prototype ends in this
        // exception.
        default:
          throw new RuntimeException("Could not understand " + prototype + " in " + root);
      }
      // Type and classifier are resolved only after the value set is parsed; an unknown name
      // throws IllegalArgumentException.
      SettingType type = SettingType.valueOf(typeField.asText());
      SettingClassifier classifier = SettingClassifier.valueOf(classifierField.asText());
      return new SettingTemplate(classifier, type, valueSet);
    }
  }

}
