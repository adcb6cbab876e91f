package com.intellij.clion.embedded.debugger.peripheralview;

import com.jetbrains.cidr.execution.debugger.memory.Address;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads a CMSIS-SVD device description: peripherals (with derivedFrom), registers and clusters (with dim arrays),
 * fields (bitOffset/bitWidth, lsb/msb or bitRange) and their enumerated values; size and access are inherited from
 * the device, peripheral and register down.
 */
final class SvdParser {
  private SvdParser() {
  }

  private record Defaults(int size, @NotNull SvdAccess access, boolean bigEndian) {
    Defaults inherit(@NotNull Element element) {
      String sizeText = text(element, "size");
      SvdAccess ownAccess = SvdAccess.fromSvdName(text(element, "access"));
      return new Defaults(sizeText != null ? (int)parseNumber(sizeText) : size, ownAccess != null ? ownAccess : access, bigEndian);
    }
  }

  static @NotNull SvdFile parse(@NotNull InputStream stream, @NotNull String fileName, @NotNull String path) throws IOException {
    Element device;
    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
      factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_SCHEMA, "");
      device = factory.newDocumentBuilder().parse(stream).getDocumentElement();
    }
    catch (ParserConfigurationException | SAXException e) {
      throw new IOException(e.getMessage(), e);
    }
    if (!"device".equals(device.getTagName())) throw new IOException(fileName + " is not an SVD file: no device element");
    Element cpu = child(device, "cpu");
    boolean bigEndian = cpu != null && "big".equals(text(cpu, "endian"));
    Defaults defaults = new Defaults(32, SvdAccess.READ_WRITE, bigEndian).inherit(device);
    String description = text(device, "description");
    SvdFile file = new SvdFile(fileName, description != null ? description : nonNull(text(device, "name")), path);

    Element peripherals = child(device, "peripherals");
    if (peripherals == null) return file;
    Map<String, Element> byName = new HashMap<>();
    for (Element peripheral : children(peripherals, "peripheral")) byName.put(text(peripheral, "name"), peripheral);
    for (Element peripheral : children(peripherals, "peripheral")) {
      String derivedFrom = peripheral.getAttribute("derivedFrom");
      Element base = derivedFrom.isEmpty() ? null : byName.get(derivedFrom);
      String name = nonNull(text(peripheral, "name"));
      String peripheralDescription = text(peripheral, "description");
      if (peripheralDescription == null && base != null) peripheralDescription = text(base, "description");
      long baseAddress = parseNumber(nonNull(text(peripheral, "baseAddress")));
      SvdPeripheral node = new SvdPeripheral(name, nonNull(peripheralDescription), file.getId() + "/" + name, Address.fromUnsignedLong(baseAddress));
      Element registers = child(peripheral, "registers");
      Defaults peripheralDefaults = defaults;
      if (base != null) {
        peripheralDefaults = peripheralDefaults.inherit(base);
        if (registers == null) registers = child(base, "registers");
      }
      peripheralDefaults = peripheralDefaults.inherit(peripheral);
      if (registers != null) addRegisters(node, registers, baseAddress, "", peripheralDefaults);
      file.getChildren().add(node);
    }
    return file;
  }

  private static void addRegisters(SvdPeripheral peripheral, Element container, long address, String prefix, Defaults defaults) {
    for (Element element : children(container, null)) {
      boolean cluster = "cluster".equals(element.getTagName());
      if (!cluster && !"register".equals(element.getTagName())) continue;
      Defaults own = defaults.inherit(element);
      long offset = parseNumber(nonNull(text(element, "addressOffset")));
      String name = nonNull(text(element, "name"));
      List<String> indices = dimIndices(element);
      long increment = indices.isEmpty() ? 0 : parseNumber(nonNull(text(element, "dimIncrement")));
      if (indices.isEmpty()) indices = List.of("");
      for (int i = 0; i < indices.size(); i++) {
        String itemName = prefix + name.replace("%s", indices.get(i));
        long itemAddress = address + offset + i * increment;
        if (cluster) {
          addRegisters(peripheral, element, itemAddress, itemName + "_", own);
        }
        else {
          peripheral.getChildren().add(register(peripheral, element, itemName, itemAddress, own));
        }
      }
    }
  }

  private static SvdRegister register(SvdPeripheral peripheral, Element element, String name, long address, Defaults defaults) {
    String description = nonNull(text(element, "description"));
    String id = peripheral.getId() + "/" + name;
    Address registerAddress = Address.fromUnsignedLong(address);
    int byteSize = Math.max(1, defaults.size() / 8);
    SvdRegister register = defaults.bigEndian()
                           ? new SvdRegisterBigEndian(name, description, id, defaults.access(), registerAddress, byteSize)
                           : new SvdRegister(name, description, id, defaults.access(), registerAddress, byteSize);
    Element fields = child(element, "fields");
    if (fields == null) return register;
    for (Element field : children(fields, "field")) {
      int offset;
      int width;
      String bitRange = text(field, "bitRange");
      if (text(field, "bitOffset") != null) {
        offset = (int)parseNumber(nonNull(text(field, "bitOffset")));
        String widthText = text(field, "bitWidth");
        width = widthText != null ? (int)parseNumber(widthText) : 1;
      }
      else if (text(field, "lsb") != null) {
        offset = (int)parseNumber(nonNull(text(field, "lsb")));
        width = (int)parseNumber(nonNull(text(field, "msb"))) - offset + 1;
      }
      else if (bitRange != null) {
        String[] bounds = bitRange.replace("[", "").replace("]", "").split(":");
        offset = Integer.parseInt(bounds[1].trim());
        width = Integer.parseInt(bounds[0].trim()) - offset + 1;
      }
      else {
        continue;
      }
      SvdAccess access = SvdAccess.fromSvdName(text(field, "access"));
      List<SvdEnum.SvdEnumValue> read = new ArrayList<>();
      List<SvdEnum.SvdEnumValue> write = new ArrayList<>();
      for (Element values : children(field, "enumeratedValues")) {
        String usage = text(values, "usage");
        List<SvdEnum.SvdEnumValue> list = new ArrayList<>();
        for (Element value : children(values, "enumeratedValue")) {
          String number = text(value, "value");
          if (number == null || number.contains("x") && number.startsWith("#")) continue;
          list.add(new SvdEnum.SvdEnumValue(nonNull(text(value, "name")), parseNumber(number)));
        }
        if (!"write".equals(usage)) read.addAll(list);
        if (!"read".equals(usage)) write.addAll(list);
      }
      register.getChildren().add(new SvdField(register, nonNull(text(field, "name")), nonNull(text(field, "description")),
                                              access != null ? access : register.getAccess(), offset, width,
                                              new SvdEnum(read), new SvdEnum(write)));
    }
    return register;
  }

  private static List<String> dimIndices(Element element) {
    String dim = text(element, "dim");
    if (dim == null) return List.of();
    int count = (int)parseNumber(dim);
    String dimIndex = text(element, "dimIndex");
    List<String> indices = new ArrayList<>();
    if (dimIndex != null && dimIndex.contains(",")) {
      for (String index : dimIndex.split(",")) indices.add(index.trim());
    }
    else {
      int first = dimIndex != null && dimIndex.contains("-") ? Integer.parseInt(dimIndex.split("-")[0].trim()) : 0;
      for (int i = 0; i < count; i++) indices.add(String.valueOf(first + i));
    }
    return indices;
  }

  /** Reads 0x1F, #101 (binary) or 31. */
  static long parseNumber(@NotNull String text) {
    String value = text.trim();
    if (value.startsWith("0x") || value.startsWith("0X")) return Long.parseUnsignedLong(value.substring(2), 16);
    if (value.startsWith("#")) return Long.parseLong(value.substring(1), 2);
    return Long.parseLong(value);
  }

  private static @Nullable Element child(@NotNull Element parent, @NotNull String tag) {
    List<Element> found = children(parent, tag);
    return found.isEmpty() ? null : found.get(0);
  }

  private static List<Element> children(@NotNull Element parent, @Nullable String tag) {
    List<Element> result = new ArrayList<>();
    for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
      if (node instanceof Element element && (tag == null || tag.equals(element.getTagName()))) result.add(element);
    }
    return result;
  }

  private static @Nullable String text(@NotNull Element parent, @NotNull String tag) {
    Element element = child(parent, tag);
    return element == null ? null : element.getTextContent().trim().replaceAll("\\s+", " ");
  }

  private static @NotNull String nonNull(@Nullable String text) {
    return text != null ? text : "";
  }
}
