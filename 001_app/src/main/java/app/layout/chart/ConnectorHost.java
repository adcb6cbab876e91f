package app.layout.chart;

/**
 * The owner of an {@link IntersectionConnector}: the router whose edge paths it joins.
 */
interface ConnectorHost {
}
