<?xml version="1.0"?>
<!-- GlobalDataParser: the ClarifyWorkerBeans collected to ClfyXmlMetadata.xml -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="xml" indent="yes"/>
	<xsl:template match="/ClarifyWorkerBeans">
		<ProjectWBData timestamp="{@timestamp}">
			<xsl:for-each select="*/WorkerBeanData">
				<WorkerBean id="{WorkerBeanClassPath}">
					<xsl:for-each select="NextPage[. != '']">
						<Go type="Presentation" id="{substring-before(., '.jsp')}.xml"/>
					</xsl:for-each>
					<xsl:copy-of select="*"/>
				</WorkerBean>
			</xsl:for-each>
		</ProjectWBData>
	</xsl:template>
</xsl:stylesheet>
