package com.intellij.database.model

/** What a piece of a model's description is (the dump of a model marks them to highlight them). */
enum class ModelDescriptionAnnotation {
  MdaDetailsLevel,
  MdaIntrospectionLevel,
  MdaPosition,
  MdaName,
  MdaObjectId,
  MdaAdditionalOptions,
  MdaComment,
}
