/*
 * Declares a fixed set of string constants, one for each error, validation, progress or status
 * message, grouped by area: tasks and asynchronous queues, validation, class-file name and
 * descriptor checks, thresholds, system resources, a state machine, indexed properties, XML
 * parsing, event markers, resource finding, extensions, profile searching and hot properties. The
 * interface has no methods and no state. Callers reach the constants by qualified name, or
 * implement the interface to use them unqualified.
 */
package com.dorratra.properties;

/**
 * Every field in an interface is implicitly public, static and final, so the repeated modifiers
 * add nothing. Each value is a compile-time constant, so the compiler copies the literal into
 * every class that reads it. A changed value therefore reaches a caller only after that caller is
 * recompiled.
 */
public interface KCoreErrorMessagesKeys {
  /**
   * Only the string value exists at run time; the constant's name is gone once the literal is
   * inlined. Anything that matches on these strings sees only the value, so a name may be renamed
   * freely, but editing a value changes what callers pass on.
   */
  public final static String kUnknownError = "Unknown_Error";

  /**
   * The first group covers task lifecycle and asynchronous queue failures. Its names end in "Key",
   * while later groups end in "Message" or carry no suffix; the suffix carries no meaning the code
   * enforces.
   */
  public final static String kTaskAlreadyStartedKey = "Task_Already_Started";

  public final static String kTaskStillRunningKey = "Task_Still_Running";

  public final static String kAsynchExecutionQueueItemExecutionFailedKey = "Asynch_Execution_Queue_Item_Execution_Failed";

  public final static String kAsynchExecutionQueueCancelFailedKey = "Asynch_Execution_Queue_Cancel_Failed";

  /**
   * The validation group begins here. It mixes message prefixes, default condition phrases and
   * per-check condition phrases, which suggests a caller may assemble a user message from more
   * than one of these entries.
   */
  public final static String kValidationDefaultUserMessagePrefixKey = "Validation_Default_User_Message_Prefix";

  public final static String kValidationDefaultRequiredConditionKey = "Validation_Default_Required_Condition";

  public final static String kValidationDefaultInvalidObjectIdentifierKey = "Validation_Default_Invalid_Object_Identifier";

  public final static String kValidationDefaultInvalidObjectRequiredConditionKey = "Validation_Default_Invalid_Object_Required_Condition";

  public final static String kValidationInvalidObjectIdentifierKey = "Validation_Invalid_Object_Identifier";

  public final static String kValidationRequiresContentsConditionKey = "Validation_Requires_Contents_Condition";

  public final static String kValidationRequiresSelectionConditionKey = "Validation_Requires_Selection_Condition";

  public final static String kValidationContentsDontExistConditionKey = "Validation_Contents_Dont_Exist_Condition";

  public final static String kValidationInvalidContentFormatConditionKey = "Validation_Invalid_Content_Format_Condition";

  /**
   * The bounded and quantized-bounded variants are separate values, so code reporting a range
   * failure must pick the entry that matches the kind of check it ran.
   */
  public final static String kValidationInvalidBoundedLongConditionKey = "Validation_Invalid_Bounded_Long_Condition";

  public final static String kValidationInvalidQuantizedBoundedLongConditionKey = "Validation_Invalid_Quantized_Bounded_Long_Condition";

  /**
   * Unlike most of its neighbours, this name ends in "Phrase" and the next ends with no suffix.
   * The value still mirrors the name with underscores, as most values in this interface do.
   */
  public final static String kValidationDefaultApplyFailedPhrase = "Validation_Default_Apply_Failed_Phrase";

  public final static String kValidationMsgRequiresContents = "Validation_Msg_Requires_Contents";

  /**
   * The class-file group spans identifier checks (empty, bad start, bad part, null, boolean or
   * keyword literal), method descriptor checks and field descriptor checks. The separate entries
   * let a caller report the exact rule a name or descriptor broke rather than one generic failure.
   */
  public final static String kClassFileParsingInvalidDescriptorKey = "Class_File_Parsing_Invalid_Descriptor";

  public final static String kClassFileParsingNoMoreParametersKey = "Class_File_Parsing_No_More_Parameters";

  public final static String kClassFileInvalidClassNameKey = "Class_File_Invalid_Class_Name";

  public final static String kClassFileInvalidPackageNameKey = "Class_File_Invalid_Package_Name";

  public final static String kClassFileInvalidMethodNameKey = "Class_File_Invalid_Method_Name";

  public final static String kClassFileInvalidFieldNameKey = "Class_File_Invalid_Field_Name";

  public final static String kClassFileEmptyIdentifierKey = "Class_File_Empty_Identifier";

  public final static String kClassFileInvalidIdentifierStartKey = "Class_File_Invalid_Identifier_Start";

  public final static String kClassFileInvalidIdentifierPartKey = "Class_File_Invalid_Identifier_Part";

  /**
   * Null literals, boolean literals and Java keywords each get their own entry, because all three
   * look like valid identifiers character by character and can only be rejected by whole-word
   * comparison.
   */
  public final static String kClassFileIdentifierIsNullLiteralKey = "Class_File_Identifier_Is_Null_Literal";

  public final static String kClassFileIdentifierIsBooleanLiteralKey = "Class_File_Identifier_Is_Boolean_Literal";

  public final static String kClassFileIdentifierIsJavaLanguageKeywordKey = "Class_File_Identifier_Is_Java_Language_Keyword";

  public final static String kClassFileMethodDescriptorEmptyKey = "Class_File_Method_Descriptor_Empty";

  public final static String kClassFileMethodDescriptorMissingStartParameterListKey = "Class_File_Method_Descriptor_Missing_Start_Parameter_List";

  public final static String kClassFileMethodDescriptorInvalidParameterKey = "Class_File_Method_Descriptor_Invalid_Parameter";

  public final static String kClassFileMethodDescriptorMissingReturnTypeKey = "Class_File_Method_Descriptor_Missing_Return_Type";

  public final static String kClassFileMethodDescriptorInvalidReturnTypeKey = "Class_File_Method_Descriptor_Invalid_Return_Type";

  /**
   * These entries cover field descriptor problems: too many array dimensions, a reference type
   * missing its prefix, suffix or class name, a descriptor that ends early, void used as a
   * parameter or array element, and a stray character.
   */
  public final static String kClassFileFieldDescriptorMaximumArrayDimensionsExceededKey = "Class_File_Field_Descriptor_Maximum_Array_Dimensions_Exceeded";

  public final static String kClassFileFieldDescriptorInvalidReferenceTypePrefixKey = "Class_File_Field_Descriptor_Invalid_Reference_Type_Prefix";

  public final static String kClassFileFieldDescriptorInvalidReferenceTypeSuffixKey = "Class_File_Field_Descriptor_Invalid_Reference_Type_Suffix";

  public final static String kClassFileFieldDescriptorIncompleteKey = "Class_File_Field_Descriptor_Incomplete";

  public final static String kClassFileFieldDescriptorMissingReferenceTypeClassNameKey = "Class_File_Field_Descriptor_Missing_Reference_Type_Class_Name";

  public final static String kClassFileFieldDescriptorInvalidVoidParameterKey = "Class_File_Field_Descriptor_Invalid_Void_Parameter";

  public final static String kClassFileFieldDescriptorInvalidVoidArrayKey = "Class_File_Field_Descriptor_Invalid_Void_Array";

  public final static String kClassFileFieldDescriptorInvalidCharacterKey = "Class_File_Field_Descriptor_Invalid_Character";

  /**
   * Threshold entries distinguish a value that was supplied but rejected from no value being set
   * at all.
   */
  public final static String kThresholdInvalidValueKey = "Threshold_Invalid_Value";

  public final static String kThresholdNoValueSetKey = "Threshold_No_Value_Set";

  /**
   * This value drops the underscore pattern and repeats the constant name exactly. Anything
   * matching on it must use that unseparated form.
   */
  public final static String kWilyDurationPanelInvalidContentFormatErrorMessage = "WilyDurationPanelInvalidContentFormatErrorMessage";

  /**
   * From here to the XML entry, values end in "_Key" even though most earlier values do not. The
   * suffix is part of the string and must be kept in any matching entry.
   */
  public final static String kInvalidSystemResourceNameKey = "Invalid_System_Resource_Name_Key";

  public final static String kInvalidSystemResourceElementKey = "Invalid_System_Resource_Element_Key";

  /**
   * The state-machine group separates setup problems (empty list, duplicate, missing or invalid
   * start or follow state) from the run-time check that the machine is not in the state a caller
   * expected.
   */
  public final static String kStateMachineEmptyStateListKey = "State_Machine_Empty_State_List_Key";

  public final static String kStateMachineMissingStateKey = "State_Machine_Missing_State_Key";

  public final static String kStateMachineDuplicateStateKey = "State_Machine_Duplicate_State_Key";

  public final static String kStateMachineMissingStartStateKey = "State_Machine_Missing_Start_State_Key";

  public final static String kStateMachineInvalidStartStateKey = "State_Machine_Invalid_Start_State_Key";

  public final static String kStateMachineInvalidStateKey = "State_Machine_Invalid_State_Key";

  public final static String kStateMachineMissingFollowStateKey = "State_Machine_Missing_Follow_State_Key";

  public final static String kStateMachineInvalidFollowStateKey = "State_Machine_Invalid_Follow_State_Key";

  public final static String kStateMachineNotInExpectedStateKey = "State_Machine_Not_In_Expected_State_Key";

  /**
   * The indexed-property entries name the kind of value that was expected but not found: any
   * integer, a non-negative integer, a positive integer, a boolean, or a value at least as large
   * as a default.
   */
  public final static String kIndexedPropertiesIntegerWasntKey = "Indexed_Properties_Integer_Wasnt_Key";

  public final static String kIndexedPropertiesNonNegativeIntegerWasntKey = "Indexed_Properties_Non_Negative_Integer_Wasnt_Key";

  public final static String kIndexedPropertiesPositiveIntegerWasntKey = "Indexed_Properties_Positive_Integer_Wasnt_Key";

  public final static String kIndexedPropertiesBooleanWasntKey = "Indexed_Properties_Boolean_Wasnt_Key";

  /**
   * The value reads "Greater_Than_Equals" while the name says "GreaterThanEqualTo". Because only
   * the value exists at run time, the value's spelling is the one that counts.
   */
  public final static String kIndexedPropertiesGreaterThanEqualToDefaultWasntKey = "Indexed_Properties_Greater_Than_Equals_Default_Wasnt_Key";

  /**
   * "SAXParseException" inside the value keeps the exact casing of the XML parser exception class,
   * so this value breaks the usual underscore-per-word pattern.
   */
  public final static String kXMLSAXParseExceptionKey = "XML_SAXParseException_Key";

  /**
   * The two event-marker values have no underscores and end in "Key", repeating the constant names
   * exactly.
   */
  public final static String kDifferentEventMarkerGeneratorExceptionKey = "DifferentEventMarkerGeneratorExceptionKey";

  public final static String kEventMarkerTimedOutExceptionKey = "EventMarkerTimedOutExceptionKey";

  // Resource Finder support
  public final static String kResourceFinderWorkingDirectoryAttemptMessage = "Resource_Finder_Working_Directory_Attempt_Message";

  /**
   * The resource-finder entries trace each place a resource is searched: the working directory, a
   * loader, a system property, and a loader named by a system property. They end with success,
   * not-found and failure outcomes, plus a separate entry for a failed write to a system resource.
   */
  public final static String kResourceFinderLoaderAttemptMessage = "Resource_Finder_Loader_Attempt_Message";

  public final static String kResourceFinderSystemPropertyAttemptMessage = "Resource_Finder_System_Property_Attempt_Message";

  public final static String kResourceFinderLoaderSystemPropertyAttemptMessage = "Resource_Finder_Loader_System_Property_Attempt_Message";

  public final static String kResourceFinderSucceededMessage = "Resource_Finder_Succeeded_Message";

  public final static String kResourceFinderResourceNotFoundMessage = "Resource_Finder_Resource_Not_Found_Message";

  public final static String kResourceFinderFailedMessage = "Resource_Finder_Failed_Message";

  public final static String kResourceFinderResourceFailedMessage = "Resource_Finder_Resource_Failed_Message";

  public final static String kResourceUnableToWriteToSystemResourceMessage = "Resource_Unable_To_Write_To_System_Resource_Message";

  // Extension support.
  public final static String kExtensionMissingRequiredManifestAttributeMessage = "Extension_Missing_Required_Manifest_Attribute_Message";

  /**
   * Extension version and plugin version each have an "invalid" and an "unexpected" entry. This
   * splits a version that cannot be read from one that reads fine but does not match.
   */
  public final static String kExtensionInvalidExtensionVersionMessage = "Extension_Invalid_Extension_Version_Message";

  public final static String kExtensionUnexpectedExtensionVersionMessage = "Extension_Unexpected_Extension_Version_Message";

  public final static String kExtensionMissingPluginManifestAttributeMessage = "Extension_Missing_Plugin_Manifest_Attribute_Message";

  public final static String kExtensionInvalidPluginVersionMessage = "Extension_Invalid_Plugin_Version_Message";

  public final static String kExtensionUnexpectedPluginVersionMessage = "Extension_Unexpected_Plugin_Version_Message";

  /**
   * Loading an entry-point class, creating its instance and checking its type are separate
   * failures, so a caller can report which of these three steps went wrong.
   */
  public final static String kExtensionLoadingEntryPointClassFailedMessage = "Extension_Loading_Entry_Point_Class_Failed_Message";

  public final static String kExtensionCreateNewInstanceFailedMessage = "Extension_Create_New_Instance_Failed_Message";

  public final static String kExtensionClassIsNotExpectedTypeMessage = "Extension_Class_Is_Not_Expected_Type_Message";

  public final static String kExtensionLoadingClassFailedMessage = "Extension_Loading_Class_Failed_Message";

  public final static String kExtensionInvalidJarFileMessage = "Extension_Invalid_Jar_File_Message";

  /**
   * Dependency problems are split into an invalid dependency, a circular one and a duplicate
   * extension, each with its own value.
   */
  public final static String kExtensionInvalidDependencyMessage = "Extension_Invalid_Dependency_Message";

  public final static String kExtensionCircularDependencyMessage = "Extension_Circular_Dependency_Message";

  public final static String kExtensionDuplicateMessage = "Extension_Duplicate_Message";

  // ProfileLoader support
  public final static String kProfileSearchWorkingDirectoryAttemptMessage = "Profile_Search_Working_Directory_Attempt_Message";

  /**
   * Profile searching repeats the working-directory, system-property and resource-loader order
   * used by the resource finder. Each source has its own attempt, success and failure entries.
   */
  public final static String kProfileSearchWorkingDirectorySucceededMessage = "Profile_Search_Working_Directory_Succeeded_Message";

  public final static String kProfileSearchWorkingDirectoryFailedMessage = "Profile_Search_Working_Directory_Failed_Message";

  public final static String kProfileSearchSystemPropertyAttemptMessage = "Profile_Search_System_Property_Attempt_Message";

  /**
   * The "With_Value" variant is a separate entry from the plain attempt entry, so a caller can
   * choose the form that includes the property's value when one is present.
   */
  public final static String kProfileSearchSystemPropertyAttemptWithValueMessage = "Profile_Search_System_Property_Attempt_With_Value_Message";

  public final static String kProfileSearchSystemPropertySucceededMessage = "Profile_Search_System_Property_Succeeded_Message";

  public final static String kProfileSearchSystemPropertyNotFoundMessage = "Profile_Search_System_Property_Not_Found_Message";

  public final static String kProfileSearchSystemPropertyFailedMessage = "Profile_Search_System_Property_Failed_Message";

  public final static String kProfileSearchResourceLoaderAttemptMessage = "Profile_Search_Resource_Loader_Attempt_Message";

  public final static String kProfileSearchResourceLoaderSucceededMessage = "Profile_Search_Resource_Loader_Succeeded_Message";

  /**
   * The name lacks the "M" of "Message" but the value spells it out in full; code matching on it
   * sees only the full spelling.
   */
  public final static String kProfileSearchResourceLoaderResourceNotFoundessage = "Profile_Search_Resource_Loader_Resource_Not_Found_Message";

  /**
   * "With_Name" and "No_Name" cover a loader failure with and without a resource name, so a caller
   * needs no fallback text when the name is absent.
   */
  public final static String kProfileSearchResourceLoaderFailedWithNameMessage = "Profile_Search_Resource_Loader_Failed_With_Name_Message";

  public final static String kProfileSearchResourceLoaderFailedNoNameMessage = "Profile_Search_Resource_Loader_Failed_No_Name_Message";

  // For HotProperty management
  public final static String kHotPropUnrecognizedValue = "Hot_Property_Unrecognized_Value";

  /**
   * The hot-property group covers unrecognised or negative values, fixed properties that refuse
   * change, invalid defaults, failed validation with or without detail, and names of indexed
   * properties.
   */
  public final static String kHotPropNegativeValue = "Hot_Property_Negative_Value";

  public final static String kHotPropConfigProperty = "Hot_Property_Configuration_Property";

  public final static String kHotPropValueUnits = "Hot_Property_Value_Units";

  /**
   * The value is the four-letter word "null", not a null reference. It can stand in as printable
   * text wherever a missing value has to be shown.
   */
  public final static String kNull = "null";

  public final static String kHotPropSetMessage = "Hot_Property_Set_Message";

  public final static String kHotPropSetToDefaultMessage = "Hot_Property_Set_To_Default_Message";

  public final static String kHotPropDefaultResetMessage = "Hot_Property_Default_Reset_Message";

  public final static String kHotPropFixedSetMessage = "Hot_Property_Fixed_Set_Message";

  public final static String kHotPropInvalidMessage = "Hot_Property_Invalid_Message";

  public final static String kHotPropInvalidFixedMessage = "Hot_Property_Invalid_Fixed_Message";

  public final static String kHotPropInvalidInitialDefaultMessage = "Hot_Property_Invalid_Initial_Default_Message";

  public final static String kHotPropInvalidNewDefaultMessage = "Hot_Property_Invalid_New_Default_Message";

  /**
   * Changing a fixed hot property and changing a property that is not hot are distinct failures,
   * each with its own entry.
   */
  public final static String kHotPropFixedChangeAttemptMessage = "Hot_Property_Fixed_Change_Attempt_Message";

  public final static String kNotHotPropChangeAttemptMessage = "Not_Hot_Property_Change_Attempt_Message";

  public final static String kHotPropInvalidIndexedPropertyNameMessage = "Hot_Property_Invalid_Indexed_Property_Name_Message";

  public final static String kHotPropSetValidateFailedNoDetailMessage = "Hot_Property_Set_Validate_Failed_No_Detail_Message";

  public final static String kHotPropSetValidateFailedWithDetailMessage = "Hot_Property_Set_Validate_Failed_With_Detail_Message";

  public final static String kHotPropPropFailedRejectOthersMessage = "Hot_Property_Prop_Failed_Reject_Others";

  /**
   * The name spells "Ivalid" but the value spells "Invalid"; only the value's spelling reaches
   * callers.
   */
  public final static String kHotPropNullIsIvalid = "Hot_Property_Null_Is_Invalid";

  /**
   * The singular and plural entries exist so a count-dependent message can choose between them:
   * one entry for a count of one, the other for every other count.
   */
  public final static String kPropertySingular = "Hot_Property_Singular";

  public final static String kPropertyPlural = "Hot_Property_Plural";

  public final static String kUnitsSeconds = "Hot_Property_Units_Seconds";

  public final static String kPropNotExistMessage = "Hot_Property_Not_Exist";

  /**
   * Here the value's prefix changes from "Hot_Property" to "Property_Change_Event". In the next
   * value "event" is lowercase, so anything matching on these values must keep that exact casing.
   */
  public final static String kPropertyChangeSuccessful = "Property_Change_Event_Successful";

  public final static String kPropertyChangeEventFailed = "Property_Change_event_Failed";
}
